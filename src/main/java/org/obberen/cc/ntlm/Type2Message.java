/*
 * Reads and writes the NTLM challenge message: the fixed header after the common message header,
 * then a payload holding the target name and target info. loadFrom0 reads header fields in wire
 * order and keeps shrinking a read limit by each pointer's limit, so optional trailing header
 * fields are only consumed when they fit. writeTo first sizes the fixed header from which optional
 * parts are set, writes the header with pointers relative to the message start, then writes the
 * payload. The target info pointer is written last, once its offset and length are known.
 */
package org.obberen.cc.ntlm;

import java.nio.ByteBuffer;
import java.util.Random;

import org.obberen.cc.lang.Structural;
import org.obberen.cc.text.PrettyPrinter;

public class Type2Message extends NTLMMessage {
	public static final int TYPE = 2;

	public static final int CHALLENGE_SIZE = 8;

	protected String targetName = null;
	protected byte[] challenge = null;
	protected boolean hasContext = false;
	protected long context = 0l;
	protected TargetInfo targetInfo = null;
	protected byte[] binTargetInfo = null;

	public static Type2Message newFrom(ByteBuffer in) {
		Type2Message m2 = new Type2Message();
		m2.loadFrom(in);
		return m2;
	}

	/**
	 * init is the message start that pointer offsets are measured from; flags0 is handed on to
	 * loadFrom0.
	 */
	protected static Type2Message newFrom0(ByteBuffer in, int init, int flags0) {
		Type2Message m2 = new Type2Message();
		m2.loadFrom0(in, init, flags0);
		return m2;
	}

	protected void loadFrom0(ByteBuffer in, int init, int flags0) {
		// Starts at the buffer limit and is lowered by each pointer's limit, so optional fields
		// below are read only if they end before that bound.
		int limit = in.limit();
		SecurityBuffer targetNamePtr =
			SecurityBuffer.newFrom(in, init);
		limit = Math.min(limit, targetNamePtr.limit());

		setFlags(in.getInt());

		byte[] challenge = new byte[CHALLENGE_SIZE];
		in.get(challenge);
		setChallenge(challenge);

		// The 8 context bytes are consumed whenever they fit, keeping later fields aligned, but
		// are kept only when flag bit 0x4000 is set.
		if( in.position() + 8 <= limit ) {
			long ctxt = in.getLong();
			if( (flags & 0x4000) != 0 )
				setContext(ctxt);
		}

		SecurityBuffer targetInfoPtr =
			SecurityBuffer.optionalFrom(in, init, limit);
		limit = Math.min(limit, targetInfoPtr.limit());

		OSVersion osVersion = OSVersion.optionalFrom(in, limit);
		if( osVersion != null ) setOSVersion(osVersion);

		// Payload strings are read after the whole header, because the flags decide Unicode
		// decoding.
		if( targetNamePtr.isPresent() )
			setTargetName(targetNamePtr.readString(NTLM.unicode(flags), in));
		if( targetInfoPtr.isPresent() ) {
			// Keeps the raw bytes as well as the parsed TargetInfo; only the parsed form is
			// written back by writeTo.
			byte[] binary = targetInfoPtr.readBinary(in);
			// The slice narrows the limit for TargetInfo.newFrom, and the old limit is restored
			// afterwards so later reads see the whole buffer.
			int currLimit = in.limit();
			targetInfoPtr.slice(in);
			setTargetInfo(TargetInfo.newFrom(in));
			setBinaryTargetInfo(binary);
			in.limit(currLimit);
		}
	}

	/**
	 * Writes at the buffer's current position; every payload offset is relative to that starting
	 * point.
	 */
	public void writeTo(ByteBuffer out) {
		boolean unicode = NTLM.unicode(flags);
		int init = out.position();

		// Header slots are positional, so each optional part also forces the slots before it. For
		// example, an OS version with no context and no target info gives 56, and an all-zero
		// context plus an absent target info pointer are still written.
		int fixsize = 32;
		// Ties bit 0x4000 to hasContext before flags are written, so a reader keeps the context
		// only when one was set.
		enableFlags(hasContext, 0x4000);
		if( hasContext )
			fixsize = 40;

		enableFlags(targetInfo != null, 0x800000);
		if( targetInfo != null )
			fixsize = 48;

		if( osVersion != null )
			fixsize = 56;
		
		// The target name data is placed right after the fixed header, at offset fixsize.
		SecurityBuffer targetNamePtr =
			SecurityBuffer.allocString(unicode, fixsize, targetName)
				.setContainerOffset(init);

		super.writeTo(out);
		targetNamePtr.writeTo(out);
		out.putInt(flags);
		out.put(challenge);

		if( fixsize >= 40 )
			out.putLong(context);

		// Placeholder pointer; rewritten once the target info is written.
		int targetInfoPtrOff = out.position();
		if( fixsize >= 48 )
			SecurityBuffer.absent().writeTo(out);

		if( fixsize >= 56 )
			osVersion.writeTo(out);

		targetNamePtr.writeString(unicode, out, targetName);
		if( targetInfo != null ) {
			// Offsets are measured from init. For example, target info written from 60 to 90 gives
			// a pointer of length 30 at offset 60.
			int infoInit = out.position() - init;
			targetInfo.writeTo(out);
			int infoEnd = out.position() - init;
			SecurityBuffer targetInfoPtr =
				new SecurityBuffer(infoEnd - infoInit, infoInit);
			out.position(targetInfoPtrOff);
			targetInfoPtr.writeTo(out);
			// Moves back past the target info so the buffer ends after the whole message.
			out.position(init + infoEnd);
		}
	}

	public int getType() { return TYPE; }

	public String getTargetName() { return targetName; }
	public void setTargetName(String name) { targetName = name; }

	public byte[] getChallenge() { return challenge; }
	/**
	 * Rejects null and any length other than 8, naming the size that was given (0 for null).
	 */
	public void setChallenge(byte[] c) {
		if( c == null || c.length != CHALLENGE_SIZE )
			throw new IllegalArgumentException("Challenge of illegal size;"
				+ " expected " + CHALLENGE_SIZE
				+ ", set " + (c == null ? 0 : c.length));
		challenge = c;
	}
	/**
	 * Replaces the challenge with 8 fresh bytes from r, with no length check needed.
	 */
	public void setChallenge(Random r) {
		challenge = new byte[CHALLENGE_SIZE];
		r.nextBytes(challenge);
	}

	public long getContext() { return context; }
	public void setContext(long ctxt) {
		hasContext = true;
		context = ctxt;
	}

	public TargetInfo getTargetInfo() { return targetInfo; }
	public void setTargetInfo(TargetInfo info) { targetInfo = info; }

	public byte[] getBinaryTargetInfo() { return binTargetInfo; }
	public void setBinaryTargetInfo(byte[] info) { binTargetInfo = info; }

	protected void ppFields(PrettyPrinter pp) {
		super.ppFields(pp);
		pp.print(",\ntarget name: ").print(targetName)
			.print(",\nchallenge: ").print(Structural.toHexString(challenge))
			.print(",\ncontext: ").print(hasContext ?
				Long.toString(context) : "-")
			.print(",\ntarget info: ").print(targetInfo);
	}

	public boolean equals(NTLMMessage other) {
		return other instanceof Type2Message && equals((Type2Message) other);
	}

	/**
	 * Context values are compared only when both messages have one; the raw target info bytes are
	 * not compared.
	 */
	public boolean equals(Type2Message other) {
		return super.equals(other)
			&& Structural.shallowEquals(targetName, other.targetName)
			&& Structural.equals(challenge, other.challenge)
			&& hasContext == other.hasContext
				&& (!hasContext || context == other.context)
			&& Structural.shallowEquals(targetInfo, other.targetInfo);
	}
}
