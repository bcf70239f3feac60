/*
 * Builds and parses binary frames: an 8-byte little-endian header (2-byte command, 4-byte request
 * id, 2-byte body length) followed by the body text as bytes. The body constructor and setBody
 * call encode, which fills data from command, requestId and body. decode runs decodeHeader and
 * then decodeBody on received bytes and fills the same fields back. Only encode rebuilds data, so
 * setCommand and setRequestId on their own leave data holding the old header.
 */
package vn.os.remotehd.v2.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SocketCommand {
	public static final int HEADER_COMMAND_LENGTH = 2;
    public static final int HEADER_REQUESTID_LENGTH = 4;
    public static final int HEADER_BODYLENGTH_LENGTH = 2;

    /**
     * Sum of the three header parts, 2 + 4 + 2. MAX_BODY_LENGTH is MAX_LENGTH minus this: 65535 -
     * 8 = 65527.
     */
    public static final int HEADER_LENGTH = 8;
    public static final int MAX_BODY_LENGTH = 65527;
    public static final int MAX_LENGTH = 65535;
    

    // Data
    short command 		= 0;
    int requestId 		= 0;
    /**
     * Byte count of the encoded body, not its character count. decodeHeader reads it unsigned, so
     * it ranges from 0 to 65535.
     */
    int bodyLength;
    /**
     * The whole frame, header then body. encode allocates it; decodeHeader and decodeBody allocate
     * it only while it is null.
     */
    byte[] data 		= null;
    String body 		= null;

    // Constructors
    public SocketCommand() {

    }

    public SocketCommand(short command, int requestId, String body) {
        super();
        this.command = command;
        this.requestId = requestId;
        this.body = body;
        this.encode();
    }

    // Getter and Setter
    public short getCommand() {
        return command;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
        this.encode();
    }

    public int getBodyLength(){
    	return bodyLength;
    }
    
    public byte[] getData() {
        return this.data;
    }

    public int getLength() {
        return HEADER_LENGTH + this.bodyLength;
    }

    /**
     * Returns false instead of throwing when the header is short, or when input holds fewer than 8
     * + bodyLength bytes, because the body copy then throws and the exception is caught.
     */
    public Boolean decode(byte[] input) {
        Boolean result = false;

        try {
            result = decodeHeader(input);
            if (!result) {
                return false;
            }

            byte[] bodyBytes = new byte[bodyLength];
            System.arraycopy(input, HEADER_LENGTH, bodyBytes, 0, bodyLength);

            result &= decodeBody(bodyBytes);
        } catch (Exception e) {
            return false;
        }

        return result;
    }

    public Boolean decodeHeader(byte[] input) {
        try {
            if (input == null || input.length < HEADER_LENGTH) {
                return false;
            }

            byte[] temp;
            temp = new byte[HEADER_COMMAND_LENGTH];

            temp[0] = input[0];
            temp[1] = input[1];
            this.command = this.bytesToShort(temp);

            temp = new byte[HEADER_REQUESTID_LENGTH];
            temp[0] = input[2];
            temp[1] = input[3];
            temp[2] = input[4];
            temp[3] = input[5];
            this.requestId = this.bytesToInt(temp);

            temp = new byte[HEADER_BODYLENGTH_LENGTH];
            temp[0] = input[6];
            temp[1] = input[7];
            // Read unsigned, so a length of 32768 or more stays positive.
            this.bodyLength = this.bytesToShort(temp) & 0xFFFF;

            // An array already held from an earlier encode or decode is reused at its existing
            // size rather than resized to this frame.
            if (data == null) {
                this.data = new byte[this.bodyLength + HEADER_LENGTH];
            }
            System.arraycopy(input, 0, this.data, 0, HEADER_LENGTH);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public Boolean decodeBody(byte[] input) {
        try {
            // Only the first bodyLength bytes are used, so extra trailing bytes are ignored. A
            // shorter input returns false.
            if (this.bodyLength <= input.length) {
                byte[] bodyBytes = new byte[this.bodyLength];
                for (int i = 0; i < this.bodyLength; i++) {
                    bodyBytes[i] = input[i];
                }
                // Decodes with the platform default charset, the same one the getBytes call in
                // encode uses.
                this.body = new String(bodyBytes);

                if (data == null) {
                    this.data = new byte[this.bodyLength + HEADER_LENGTH];
                }
                System.arraycopy(bodyBytes, 0, this.data, HEADER_LENGTH, this.bodyLength);
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Example: command 78, requestId 1 and body "ab" give 78,0, 1,0,0,0, 2,0, then the two body
     * bytes, 10 bytes in all. With a null body, the length bytes stay zero and no body is copied.
     */
    private void encode() {
        if (body != null) {
            this.bodyLength = body.getBytes().length;
        }

        this.data = new byte[HEADER_LENGTH + this.bodyLength];

        this.data[0] = (byte) (this.command & 0xFF);
        this.data[1] = (byte) ((this.command >> 8) & 0xFF);

        this.data[2] = (byte) (this.requestId & 0xFF);
        this.data[3] = (byte) ((this.requestId >> 8) & 0xFF);
        this.data[4] = (byte) ((this.requestId >> 16) & 0xFF);
        this.data[5] = (byte) ((this.requestId >> 24) & 0xFF);

        if (body != null) {
            this.data[6] = (byte) (this.bodyLength & 0xFF);
            this.data[7] = (byte) ((this.bodyLength >> 8) & 0xFF);

            if (bodyLength > 0) {
                System.arraycopy(body.getBytes(), 0, this.data, HEADER_LENGTH, this.bodyLength);
            }
        }
    }

    // Little-endian byte[] to short
    public short bytesToShort(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    // byte[] to int
    public int bytesToInt(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
}
