package com.talnoro.a3.dotnetobject;

/**
 * Every call returns or throws a NativeBridgeException; multiple assembly paths are passed as one
 * ';'-separated string, as built by buildAssemblyPaths.
 */
public interface NativeBridge {
	String convertAssembly(String assemblyPath) throws NativeBridgeException;
	String binaryToIntermediate(String assemblyPaths, byte[] binaryObject) throws NativeBridgeException;
	byte[] intermediateToBinary(String assemblyPaths, String intermediateXml) throws NativeBridgeException;
	String xmlToIntermediate(String assemblyPaths, String typeFullName, String xmlObject) throws NativeBridgeException;
	String intermediateToXml(String assemblyPaths, String intermediateXml) throws NativeBridgeException;

	/**
	 * Checks the availability of the native bridge
	 *
	 * @throws NativeBridgeException  - if the bridge is not available
	 */
	void available() throws NativeBridgeException;
}
