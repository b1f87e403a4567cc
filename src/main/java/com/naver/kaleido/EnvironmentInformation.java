/*
 * Holds the host, port and path template for two endpoints, one for requests and one for push
 * connections, and offers two prebuilt instances, one for production and one for development. The
 * static getters return the same shared object on every call, and the setters change it in place,
 * so a change made through one caller is seen by every later caller of that getter. Run
 * validateFields after any setters and before the values are used.
 */
package com.naver.kaleido;

class EnvironmentInformation {
    /**
     * Both shared instances use the same port and path templates and differ only in hosts. The {n}
     * markers are positional placeholders: the request template has five and the push template
     * two.
     */
    private static final EnvironmentInformation REAL_ENV = new EnvironmentInformation(
            "request.sync.example",
            443,
            "/{0}/{1}/v{2}/workspaces/{3}/requests/{4}",
            "push.sync.example",
            443,
            "/v{0}/workspaces/{1}/connection"
    );

    private static final EnvironmentInformation DEV_ENV = new EnvironmentInformation(
            "dev.request.sync.example",
            443,
            "/{0}/{1}/v{2}/workspaces/{3}/requests/{4}",
            "dev-push.sync.example",
            443,
            "/v{0}/workspaces/{1}/connection"
    );

    /**
     * These initializers are always overwritten, because the only constructor is private and
     * assigns all six fields, so these defaults never survive construction.
     */
    private String RequestHost = "dev.request.sync.example";
    private Integer RequestPort = 443;
    private String RequestAddressFormat = "/{0}/{1}/v{2}/workspaces/{3}/requests/{4}";
    private String PushHost = "dev-push.sync.example";
    private Integer PushPort = 443;
    private String PushAddressFormat = "/v{0}/workspaces/{1}/connection";


    private EnvironmentInformation(
            String requestHost,
            Integer requestPort,
            String requestAddressFormat,
            String pushHost,
            Integer pushPort,
            String pushAddressFormat) {

        this.RequestHost = requestHost;
        this.RequestPort = requestPort;
        this.RequestAddressFormat = requestAddressFormat;
        this.PushHost = pushHost;
        this.PushPort = pushPort;
        this.PushAddressFormat = pushAddressFormat;
    }

    public static EnvironmentInformation getRealEnvInfo() {
        return REAL_ENV;
    }

    public static EnvironmentInformation getDevEnvInfo() {
        return DEV_ENV;
    }

    public String getRequestHost() {
        return RequestHost;
    }

    public void setRequestHost(String requestHost) {
        RequestHost = requestHost;
    }

    public Integer getRequestPort() {
        return RequestPort;
    }

    public void setRequestPort(Integer requestPort) {
        RequestPort = requestPort;
    }

    public String getRequestAddressFormat() {
        return RequestAddressFormat;
    }

    public void setRequestAddressFormat(String requestAddressFormat) {
        RequestAddressFormat = requestAddressFormat;
    }

    public String getPushHost() {
        return PushHost;
    }

    public void setPushHost(String pushHost) {
        PushHost = pushHost;
    }

    public Integer getPushPort() {
        return PushPort;
    }

    public void setPushPort(Integer pushPort) {
        PushPort = pushPort;
    }

    public String getPushAddressFormat() {
        return PushAddressFormat;
    }

    public void setPushAddressFormat(String pushAddressFormat) {
        PushAddressFormat = pushAddressFormat;
    }

    /**
     * Checks the six fields in declaration order and throws only for the first null, so several
     * missing values are reported one per call; for example, a null RequestPort together with a
     * null PushHost yields only the RequestPort message.
     */
    public void validateFields() {
        if (RequestHost == null) {
            throw new KaleidoRuntimeException("RequestHost is not set. Please check 'RequestHost' in 'BuildEnv'");
        } else if (RequestPort == null) {
            throw new KaleidoRuntimeException("RequestPort is not set. Please check 'RequestPort' in 'BuildEnv'");
        } else if (RequestAddressFormat == null) {
            throw new KaleidoRuntimeException("RequestAddressFormat is not set. Please check 'RequestAddressFormat' in 'BuildEnv'");
        } else if (PushHost == null) {
            throw new KaleidoRuntimeException("PushHost is not set. Please check 'PushHost' in 'BuildEnv'");
        } else if (PushPort == null) {
            throw new KaleidoRuntimeException("PushPort is not set. Please check 'PushPort' in 'BuildEnv'");
        } else if (PushAddressFormat == null) {
            throw new KaleidoRuntimeException("PushAddressFormat is not set. Please check 'PushAddressFormat' in 'BuildEnv'");
        }
    }
}
