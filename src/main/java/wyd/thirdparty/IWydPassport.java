package wyd.thirdparty;

import wyd.adapter.WydExtenderBase;

/**
 * Base of a passport plugin: the calls that a passport must take from the Unity side.
 */
public abstract class IWydPassport extends WydExtenderBase 
{
	public IWydPassport(long cppObjAddr)
	{
		super(cppObjAddr);
	}

	public abstract void initSDK(String strArg);

	public abstract void setLoginUin(String strArg);
}
