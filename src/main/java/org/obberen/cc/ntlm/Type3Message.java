/*
 * Reads and writes the NTLM authenticate message. Its fixed header has six pointers (LM response,
 * NTLM response, target name, user name, workstation name, session key), then flags and an
 * optional OS version, followed by a payload. loadFrom0 reads all pointers first and shrinks a
 * read limit by each one, so the session key pointer, flags and OS version are read only when they
 * fit. String payloads are decoded only after the flags are known. writeTo lays out the payload
 * blocks back to back after a 64- or 72-byte header and writes them in pointer order.
 */
package org.obberen.cc.ntlm;

import java.nio.ByteBuffer;

import org.obberen.cc.lang.Structural;
import org.obberen.cc.text.PrettyPrinter;

public class Type3Message extends NTLMMessage {
	public static final int TYPE = 3;

	protected byte[] lmResponse;
	protected byte[] ntlmResponse;
	protected String targetName;
	protected String userName;
	protected String workstationName;
	protected byte[] sessionKey;

	/**
	 * flags0 supplies the flags to use when the message carries no flags field of its own.
	 */
	public static Type3Message newFrom(ByteBuffer in, int flags0) {
		Type3Message m3 = new Type3Message();
		m3.loadFrom(in, flags0);
		return m3;
	}

	/**
	 * init is the message start that all pointer offsets are measured from.
	 */
	protected static Type3Message newFrom0(ByteBuffer in, int init, int flags0) {
		Type3Message m3 = new Type3Message();
		m3.loadFrom0(in, init, flags0);
		return m3;
	}

	protected void loadFrom0(ByteBuffer in, int init, int flags0) {
		// Starts at the buffer limit and is lowered by each pointer's limit, bounding the optional
		// header fields that follow.
		int limit = in.limit();

		SecurityBuffer lmResponsePtr =
			SecurityBuffer.newFrom(in, init);
		limit = Math.min(limit, lmResponsePtr.limit());

		SecurityBuffer ntlmResponsePtr =
			SecurityBuffer.newFrom(in, init);
		limit = Math.min(limit, ntlmResponsePtr.limit());

		SecurityBuffer targetNamePtr =
			SecurityBuffer.newFrom(in, init);
		limit = Math.min(limit, targetNamePtr.limit());

		SecurityBuffer userNamePtr =
			SecurityBuffer.newFrom(in, init);
		limit = Math.min(limit, userNamePtr.limit());

		SecurityBuffer workstationNamePtr =
			SecurityBuffer.newFrom(in, init);
		limit = Math.min(limit, workstationNamePtr.limit());

		// This is the only optional pointer; the five above are always read.
		SecurityBuffer sessionKeyPtr =
			SecurityBuffer.optionalFrom(in, init, limit);
		limit = Math.min(limit, sessionKeyPtr.limit());

		// The flags field is read only if 4 bytes fit below the limit; otherwise the caller's
		// flags0 is used.
		int flags = (in.position() + 4 <= limit) ? in.getInt() : flags0;

		OSVersion osVersion = OSVersion.optionalFrom(in, limit);

		// Taken from the resolved flags, so a message without a flags field is decoded with
		// flags0.
		boolean unicode = NTLM.unicode(flags);

		// Flags are stored before any payload is read, so every payload read follows the resolved
		// flags.
		setFlags(flags);
		if( osVersion != null ) setOSVersion(osVersion);
		if( lmResponsePtr.isPresent() )
			setLMResponse(lmResponsePtr.readBinary(in));
		if( ntlmResponsePtr.isPresent() )
			setNTLMResponse(ntlmResponsePtr.readBinary(in));
		if( targetNamePtr.isPresent() )
			setTargetName(targetNamePtr.readString(unicode, in));
		if( userNamePtr.isPresent() )
			setUserName(userNamePtr.readString(unicode, in));
		if( workstationNamePtr.isPresent() )
			setWorkstationName(workstationNamePtr.readString(unicode, in));
		if( sessionKeyPtr.isPresent() )
			setSessionKey(sessionKeyPtr.readBinary(in));
	}

	/**
	 * Writes at the buffer's current position; every pointer offset is relative to that starting
	 * point.
	 */
	public void writeTo(ByteBuffer out) {
		int init = out.position();

		// The 8 extra bytes hold the OS version, written right after the flags.
		int fixsize = 64;
		if( osVersion != null )
			fixsize = 72;

		boolean unicode = NTLM.unicode(flags);

		// Each block starts where the previous one ends. For example, with fixsize 64 and a
		// 24-byte LM response, the LM block covers 64 to 88 and the NTLM response starts at 88.
		SecurityBuffer lmResponsePtr =
			SecurityBuffer.allocBinary(fixsize, lmResponse)
				.setContainerOffset(init);
		SecurityBuffer ntlmResponsePtr =
			SecurityBuffer.allocBinary(lmResponsePtr.end(), ntlmResponse)
				.setContainerOffset(init);
		SecurityBuffer targetNamePtr =
			SecurityBuffer.allocString(unicode, ntlmResponsePtr.end(),
				targetName)
				.setContainerOffset(init);
		SecurityBuffer userNamePtr =
			SecurityBuffer.allocString(unicode, targetNamePtr.end(), userName)
				.setContainerOffset(init);
		SecurityBuffer workstationNamePtr =
			SecurityBuffer.allocString(unicode, userNamePtr.end(),
				workstationName)
				.setContainerOffset(init);
		// The session key pointer is always written here, even though the reader treats it as
		// optional.
		SecurityBuffer sessionKeyPtr =
			SecurityBuffer.allocBinary(workstationNamePtr.end(), sessionKey)
				.setContainerOffset(init);

		// Header writes follow the order loadFrom0 reads them in: pointers, flags, then the OS
		// version.
		super.writeTo(out);
		lmResponsePtr.writeTo(out);
		ntlmResponsePtr.writeTo(out);
		targetNamePtr.writeTo(out);
		userNamePtr.writeTo(out);
		workstationNamePtr.writeTo(out);
		sessionKeyPtr.writeTo(out);
		out.putInt(flags);
		if( osVersion != null ) osVersion.writeTo(out);

		// Payload blocks are written in the same order they were allocated, so each lands at the
		// offset its pointer records.
		lmResponsePtr.writeBinary(out, lmResponse);
		ntlmResponsePtr.writeBinary(out, ntlmResponse);
		targetNamePtr.writeString(unicode, out, targetName);
		userNamePtr.writeString(unicode, out, userName);
		workstationNamePtr.writeString(unicode, out, workstationName);
		sessionKeyPtr.writeBinary(out, sessionKey);
	}

	public int getType() { return TYPE; }

	public byte[] getLMResponse() { return lmResponse; }
	public void setLMResponse(byte[] r) { lmResponse = r; }

	public byte[] getNTLMResponse() { return ntlmResponse; }
	public void setNTLMResponse(byte[] r) { ntlmResponse = r; }

	public String getTargetName() { return targetName; }
	public void setTargetName(String n) { targetName = n; }

	public String getUserName() { return userName; }
	public void setUserName(String n) { userName = n; }

	public String getWorkstationName() { return workstationName; }
	public void setWorkstationName(String n) { workstationName = n; }

	public byte[] getSessionKey() { return sessionKey; }
	public void setSessionKey(byte[] k) { sessionKey = k; }

	/**
	 * Byte fields are shown as hex and strings as they are.
	 */
	protected void ppFields(PrettyPrinter pp) {
		super.ppFields(pp);
		pp.print(",\nLM response: ").print(Structural.toHexString(lmResponse))
			.print(",\nNTLM response: ")
				.print(Structural.toHexString(ntlmResponse))
			.print(",\ntarget name: ").print(targetName)
			.print(",\nuser name: ").print(userName)
			.print(",\nworkstation name: ").print(workstationName)
			.print(",\nsession key: ").print(Structural.toHexString(sessionKey))
			;
	}

	public boolean equals(NTLMMessage other) {
		return other instanceof Type3Message && equals((Type3Message) other);
	}

	/**
	 * Byte arrays are compared with Structural.equals and strings with shallowEquals, on top of
	 * the common header fields compared by super.equals.
	 */
	public boolean equals(Type3Message other) {
		return super.equals(other)
			&& Structural.equals(lmResponse, other.lmResponse)
			&& Structural.equals(ntlmResponse, other.ntlmResponse)
			&& Structural.shallowEquals(targetName, other.targetName)
			&& Structural.shallowEquals(userName, other.userName)
			&& Structural.shallowEquals(workstationName, other.workstationName)
			&& Structural.equals(sessionKey, other.sessionKey);
	}
}
