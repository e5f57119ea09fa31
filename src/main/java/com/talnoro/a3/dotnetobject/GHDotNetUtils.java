/*
 * Picks the one native bridge for the process and checks that the platform can use it. The bridge
 * is fixed when the class loads. On Windows it is a WindowsNativeBridge; otherwise, or when
 * creating one throws anything, it is a dummy bridge whose every method throws
 * NativeBridgeException. prerequisiteCheck reads the registry for a version 4 install and then
 * asks the bridge whether it is available.
 */
package com.talnoro.a3.dotnetobject;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.registry.RegistryKey;
import com.talnoro.utils.registry.RootKey;

public final class GHDotNetUtils {
	private static final String V4_CLIENT_KEY = "SOFTWARE\\Microsoft\\NET Framework Setup\\NDP\\v4\\Client"; //$NON-NLS-1$
	private static final String V4_FULL_KEY = "SOFTWARE\\Microsoft\\NET Framework Setup\\NDP\\v4\\Full"; //$NON-NLS-1$

	//Falls back to a dummy bridge where the native bridge cannot be created.
	private static final NativeBridge s_bridge;
	
	static{
		NativeBridge initBridge = null;
		try{
			// Catching Throwable also covers link and initializer errors raised while the native
			// library registers, so these errors do not stop this class from loading.
			if (GeneralUtils.isWindowsPlatform()){
				initBridge = new WindowsNativeBridge();
			}
		} catch (Throwable t){
			//There was a problem with the bridge.
		}
		
		s_bridge = initBridge != null ? initBridge : new DummyNativeBridge();
	}

	private GHDotNetUtils(){
		//static avoidance
	}

	/**
	 * Retrieve the interface for the dotnet
	 * native bridge do not check for availability of
	 * dotnet before utilising the bridge.
	 * @return the native bridge.
	 */
	public static NativeBridge getBridge(){
		return s_bridge;
	}

	private static class DummyNativeBridge implements NativeBridge{
		@Override
		public String xmlToIntermediate(String assemblyPaths, String typeFullName, String xmlObject) throws NativeBridgeException {
			throw new NativeBridgeException();
		}

		@Override
		public String binaryToIntermediate(String assemblyPaths, byte[] binaryObject) throws NativeBridgeException {
			throw new NativeBridgeException();
		}

		@Override
		public String convertAssembly(String assemblyPath) throws NativeBridgeException {
			throw new NativeBridgeException();
		}

		@Override
		public byte[] intermediateToBinary(String assemblyPaths, String intermediateXml) throws NativeBridgeException {
			throw new NativeBridgeException();
		}

		@Override
		public String intermediateToXml(String assemblyPaths, String intermediateXml) throws NativeBridgeException {
			throw new NativeBridgeException();
		}

		@Override
		public void available() throws NativeBridgeException {
			throw new NativeBridgeException();
		}
	}

	public static void prerequisiteCheck() throws NativeBridgeException{
		// The registry check runs first, so a missing framework gets its own message instead of a
		// bridge failure.
		if (!dotNetInstalled()){
			throw new NativeBridgeException(GHMessages.GHDotNetUtils_DotNetFrameworkMissingError);
		}
		
		try{
			getBridge().available();
		} catch (UnsatisfiedLinkError e){
			throw new NativeBridgeException(GHMessages.GHDotNetUtils_FailedToLoadBridgeError, e);
		}
	}

	public static boolean dotNetInstalled() {
		// The full install key is tried first, then the client key; either one suffices.
		if(installExists(new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, V4_FULL_KEY))) {
			return true;
		}
		return installExists(new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, V4_CLIENT_KEY));
	}

	private static boolean installExists(RegistryKey key){
		// Short-circuiting means the Install value is read only when the key exists; any value
		// other than 1 counts as not installed.
		if (!key.exists() || key.getValue("Install").getIntData().intValue() != 1) { //$NON-NLS-1$
			return false;
		}
		return true;
	}
}
