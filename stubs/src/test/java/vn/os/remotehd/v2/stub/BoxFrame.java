package vn.os.remotehd.v2.stub;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * One frame of the karaoke box protocol, used by the stand-in over TCP and UDP. Plain Java: no
 * Android class is touched, so the UDP discovery responder can use it in a bare JVM.
 *
 * <pre>
 * offset size  field
 * 0      2     command      little-endian
 * 2      4     requestId    little-endian
 * 6      2     bodyLength   little-endian, unsigned, number of body bytes
 * 8      N     body         UTF-8
 * </pre>
 */
public final class BoxFrame {

    public static final int HEADER_LENGTH = 8;

    public final int command;
    public final int requestId;
    public final String body;

    public BoxFrame(int command, int requestId, String body) {
        this.command = command;
        this.requestId = requestId;
        this.body = body == null ? "" : body;
    }

    /** Header and body in one array, so a single write() sends the whole frame. */
    public static byte[] encode(int command, int requestId, String body) {
        byte[] bodyBytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (bodyBytes.length > 0xffff) {
            throw new IllegalArgumentException("body longer than 65535 bytes: " + bodyBytes.length);
        }
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH + bodyBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) command);
        buffer.putInt(requestId);
        buffer.putShort((short) bodyBytes.length);
        buffer.put(bodyBytes);
        return buffer.array();
    }

    public byte[] encode() {
        return encode(command, requestId, body);
    }

    /** Decodes one whole frame held in data[0..length); null when it is too short. */
    public static BoxFrame decode(byte[] data, int length) {
        if (length < HEADER_LENGTH) {
            return null;
        }
        ByteBuffer header = ByteBuffer.wrap(data, 0, HEADER_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        int command = header.getShort();
        int requestId = header.getInt();
        int bodyLength = header.getShort() & 0xffff;
        if (HEADER_LENGTH + bodyLength > length) {
            return null;
        }
        String body = new String(data, HEADER_LENGTH, bodyLength, StandardCharsets.UTF_8);
        return new BoxFrame(command, requestId, body);
    }

    /** Reads the next frame from a stream; null when the stream ends between frames. */
    public static BoxFrame read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] header = new byte[HEADER_LENGTH];
        int first = data.read();
        if (first < 0) {
            return null;
        }
        header[0] = (byte) first;
        data.readFully(header, 1, HEADER_LENGTH - 1);
        int bodyLength = ByteBuffer.wrap(header, 6, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff;
        byte[] frame = new byte[HEADER_LENGTH + bodyLength];
        System.arraycopy(header, 0, frame, 0, HEADER_LENGTH);
        try {
            data.readFully(frame, HEADER_LENGTH, bodyLength);
        } catch (EOFException e) {
            return null;
        }
        return decode(frame, frame.length);
    }

    @Override
    public String toString() {
        return command + ":" + body + " (rId " + requestId + ")";
    }
}
