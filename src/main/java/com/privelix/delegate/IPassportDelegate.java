package com.privelix.delegate;

/**
 * Account SDK callbacks. Each result arrives as a single message string. The long from setDelegate
 * is handed back with every forwarded result. PassportDelegate forwards nothing while that long is
 * 0.
 */
public interface IPassportDelegate {
	// SDK 初始化成功
	void onInitSuccess(String message);

	// SDK 初始化失败
	public void onInitFail(String message);

	// 登陆成功 XML
	void onLoginSuccess(String message);

	// 登陆失败
	void onLoginFail(String message);

	// 登录验证
	void onLoginVerify(String message);

	// 登陆取消
	void onLoginCancel(String message);

	// 登出成功
	void onLogoutSuccess(String message);

	// 登出失败
	void onLogoutFail(String message);

	// 注册成功
	void onRegisterSuccess(String message);

	// 注册失败
	void onRegisterFail(String message);

	// 验证
	void onCheck(String checkSum);

	// 返回验证成功
	void onCheckResponeSuccess(String message);

	// 返回验证失败
	void onCheckResponeFail(String message);

	// 用户再次登录成功
	void onReloginSuccess(String message);

	// 用户再次登录失败
	void onReloginFail(String message);

	// 修改密码成功
	void onChangePasswordSuccess(String message);

	// 修改密码失败
	void onChangePasswordFail(String message);

	// 找回密码成功
	void onRetrievePasswordSuccess(String message);

	// 找回密码失败
	void onRetrievePasswordFail(String message);

	// 绑定邮件成功
	void onBindEMailSuccess(String message);

	// 绑定邮件失败
	void onBindEMailFail(String message);

	// 解析XML成功
	void onAnalysisXmlSuccess(String message);

	// 解析XML失败
	void onAnalysisXmlFail(String message);

	// 商品购买成功
	void onCompleteTransaction(String message);

	// 商品购买失败
	void onProductPurchaseFail(String message);

	// 商品取消购买
	void onProductPurchaseCancel(String message);

	// 可扩展
	void onOthers(String message);

	// 保存C++回调对象地址
	void setDelegate(long cppObjAddr);

	// 获取C++回调对象地址
	long getDelegate();
}
