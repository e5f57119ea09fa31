/*
 * Calls a native library through BridJ to convert assemblies and serialized objects. Each native
 * call returns a pointer to a reply block whose first byte is an error code and whose payload
 * starts 8 bytes in. Every public method checks that code, reads the payload as a wide C string or
 * a byte array, and frees the reply through DoFree. String arguments are passed as wide C strings.
 */
package com.talnoro.a3.dotnetobject;

import com.talnoro.utils.systemproperties.InstallLocation;

import org.bridj.BridJ;
import org.bridj.CRuntime;
import org.bridj.Pointer;
import org.bridj.ann.Library;

@Library("GHDotNetUtilsInterface") //$NON-NLS-1$
@org.bridj.ann.Runtime(CRuntime.class)
class WindowsNativeBridge implements NativeBridge {
    /**
     * Offset of the payload within every reply block.
     */
    private static final int GH_REPLY_HEADER_BYTE_SIZE = 8;
    private static final int GH_NO_ERROR   = 0;
    private static final int GH_EXCEPTION  = 1;
	private static final String LIBRARY_NAME = "GHDotNetUtilsInterface"; //$NON-NLS-1$

	static{
		// The integration directory is added to the search path before registration because
		// register binds the native methods to the library found there. If this fails, class
		// initialization fails.
		BridJ.addLibraryPath(InstallLocation.getIntegrationDirectory().getAbsolutePath());
		BridJ.register(WindowsNativeBridge.class);
	}

	@Override
	public String convertAssembly(String fileName) throws NativeBridgeException {
		Pointer<Byte> reply = ConvertAssembly(Pointer.pointerToWideCString(fileName));
		checkForError(reply);
		return getStringAndFree(reply);
	}

	@Override
	public String binaryToIntermediate(String assemblyPaths, byte[] binaryObject) throws NativeBridgeException{
		Pointer<Byte> reply = BinaryToIntermediate(Pointer.pointerToWideCString(assemblyPaths), Pointer.pointerToBytes(binaryObject), binaryObject.length);
		checkForError(reply);
		return getStringAndFree(reply);
	}

	@Override
	public byte[] intermediateToBinary(String assemblyPaths, String intermediate) throws NativeBridgeException {
		// The native call writes the payload length into this allocated int. The int is released
		// in finally, even when the error check throws.
		Pointer<Integer> size = null;
		try{
			size = Pointer.allocateInt();
			Pointer<Byte> reply = IntermediateToBinary(Pointer.pointerToWideCString(assemblyPaths), Pointer.pointerToWideCString(intermediate), size);
			checkForError(reply);
			return getBytesAndFree(reply, size.getInt());
		} finally{
			if (size != null){
				size.release();
			}
		}
	}

	@Override
	public String xmlToIntermediate(String assemblyPaths, String typeFullName, String xmlObject) throws NativeBridgeException {
		Pointer<Byte> reply = XmlToIntermediate(Pointer.pointerToWideCString(assemblyPaths), Pointer.pointerToWideCString(typeFullName), Pointer.pointerToWideCString(xmlObject));
		checkForError(reply);
		return getStringAndFree(reply);
	}

	@Override
	public String intermediateToXml(String assemblyPaths, String intermediate) throws NativeBridgeException{
		Pointer<Byte> reply = IntermediateToXml(Pointer.pointerToWideCString(assemblyPaths), Pointer.pointerToWideCString(intermediate));
		checkForError(reply);
		return getStringAndFree(reply);
	}

	@Override
	public void available() throws NativeBridgeException{
		Pointer<Byte> reply = Available();
		checkForError(reply);
		// No payload is read here, so the reply is freed directly.
		DoFree(reply);
	}

	private static void checkForError(Pointer<Byte> reply) throws NativeBridgeException {
		// Any nonzero first byte means failure, and the payload then holds the message. The reply
		// is freed before the exception is thrown, so callers must not touch it afterwards.
		if (reply.getByte() != GH_NO_ERROR) {
			throw new NativeBridgeException(getStringAndFree(reply));
		}
	}

	private static String getStringAndFree(Pointer<Byte> reply){
		try {
			// Freeing in finally releases the native reply even when reading the string throws.
			return reply.getWideCStringAtOffset(GH_REPLY_HEADER_BYTE_SIZE);
		} finally {
			DoFree(reply);
		}
	}

	private static byte[] getBytesAndFree(Pointer<Byte> reply, int size){
		try {
			return reply.getBytesAtOffset(GH_REPLY_HEADER_BYTE_SIZE, size);
		} finally {
			DoFree(reply);
		}
	}

	private static native Pointer<Byte> ConvertAssembly(Pointer<Character> fileName);
	private static native Pointer<Byte> BinaryToIntermediate(Pointer<Character> assemblyPaths, Pointer<Byte> binaryObject, int size);
	private static native Pointer<Byte> IntermediateToBinary(Pointer<Character> assemblyPaths, Pointer<Character> intermediate, Pointer<Integer> outSize);
	private static native Pointer<Byte> XmlToIntermediate(Pointer<Character> assemblyPaths, Pointer<Character> typeFullName, Pointer<Character> xmlObject);
	private static native Pointer<Byte> IntermediateToXml(Pointer<Character> assemblyPaths, Pointer<Character> intermediate);
	private static native Pointer<Byte> Available();

	private static native void DoFree(final Pointer<?> p);
}
