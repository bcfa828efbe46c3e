/*
 * Checks the Registration, PushItem and PushBatch classes against the protobuf wire format.
 * Expected bytes are written field by field with protobuf-java's CodedOutputStream through wire,
 * then compared with what the classes serialize or fed to their parsers. Registration carries an
 * enum action in field 1 and a bytes token in field 2. PushBatch carries repeated embedded items
 * in field 1 and tags in field 2. The tests cover byte-exact output, round trips, skipping of
 * unknown fields and refusal of a message that lacks a required field.
 */
package com.urbanairship.push.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class PushMessagesTest {
    /**
     * The last byte is above 127, so the token also holds a byte whose signed value is negative.
     */
    private static final byte[] TOKEN = {1, 2, 3, (byte)0xff};

    // Writes the fields with protobuf-java itself, as the wire format gives them.
    private interface Fields {
        void write(CodedOutputStream output) throws IOException;
    }

    private static byte[] wire(Fields fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream output = CodedOutputStream.newInstance(bytes);
        fields.write(output);
        // CodedOutputStream buffers its writes; without the flush the returned array could be
        // short or empty.
        output.flush();
        return bytes.toByteArray();
    }

    private static byte[] item(String key, String value) {
        // Serialized with build, so the item has both its key and its value.
        return PushItem.newBuilder().setKey(key).setValue(value).build().toByteArray();
    }

    @Test
    public void registrationRoundTrip() throws IOException {
        byte[] data = Registration.newBuilder().setAction(Action.REGISTER).setToken(ByteString.copyFrom(TOKEN)).build().toByteArray();
        // The serialized bytes must equal the enum in field 1 followed by the token in field 2, in
        // that order.
        assertArrayEquals(wire(new Fields() {
            public void write(CodedOutputStream output) throws IOException {
                output.writeEnum(1, Action.REGISTER.getNumber());
                output.writeBytes(2, ByteString.copyFrom(TOKEN));
            }
        }), data);

        Registration parsed = Registration.parseFrom(data);
        assertTrue(parsed.isActionSet());
        assertSame(Action.REGISTER, parsed.getAction());
        assertEquals(ByteString.copyFrom(TOKEN), parsed.getToken());
        assertFalse(parsed.isNameSet());
    }

    @Test
    public void pushBatchRoundTrip() throws IOException {
        final byte[] first = item("alert", "Hello");
        final byte[] second = item("sound", "ping");
        final byte[] tag = item("tag", "news");
        byte[] data = wire(new Fields() {
            public void write(CodedOutputStream output) throws IOException {
                output.writeBytes(1, ByteString.copyFrom(first));
                output.writeBytes(1, ByteString.copyFrom(second));
                output.writeBytes(2, ByteString.copyFrom(tag));
            }
        });

        PushBatch batch = PushBatch.parseFrom(ByteString.copyFrom(data));
        // Re-serializing the parsed batch gives back the same bytes, so repeated entries keep
        // their order and the tag stays after them.
        assertArrayEquals(data, batch.toByteArray());

        PushBatch parsed = PushBatch.parseFrom(ByteString.copyFrom(batch.toByteArray()));
        assertEquals(2, parsed.getEntries().size());
        assertEquals("alert", ((PushItem)parsed.getEntries().get(0)).getKey());
        assertEquals("Hello", ((PushItem)parsed.getEntries().get(0)).getValue());
        assertEquals("sound", ((PushItem)parsed.getEntries().get(1)).getKey());
        assertEquals("ping", ((PushItem)parsed.getEntries().get(1)).getValue());
        assertEquals(1, parsed.getTags().size());
        assertEquals("news", ((PushItem)parsed.getTags().get(0)).getValue());
    }

    @Test
    public void unknownFieldsAreSkipped() throws IOException {
        Registration parsed = Registration.parseFrom(wire(new Fields() {
            public void write(CodedOutputStream output) throws IOException {
                // Unknown fields of three wire types sit before, between and after the known ones:
                // varint 9, length-delimited 7 and fixed32 11. The parser must step over each one
                // by its own length.
                output.writeUInt64(9, 300);
                output.writeEnum(1, 1);
                output.writeString(7, "unknown");
                output.writeBytes(2, ByteString.copyFrom(TOKEN));
                output.writeFixed32(11, 5);
            }
        }));
        assertSame(Action.REGISTER, parsed.getAction());
        assertEquals(ByteString.copyFrom(TOKEN), parsed.getToken());
        assertFalse(parsed.isNameSet());
    }

    @Test
    public void incompleteMessageIsRefused() throws IOException {
        try {
            // An action without a token has to be refused, because the token is required.
            Registration.parseFrom(wire(new Fields() {
                public void write(CodedOutputStream output) throws IOException {
                    output.writeEnum(1, 1);
                }
            }));
            fail("a Registration without token was accepted");
        } catch(InvalidProtocolBufferException expected) {
        }

        // buildPartial lets an item with only a key be serialized; nested as a batch entry, it
        // must make the whole batch fail to parse.
        final byte[] keyOnly = PushItem.newBuilder().setKey("alert").buildPartial().toByteArray();
        try {
            PushBatch.parseFrom(ByteString.copyFrom(wire(new Fields() {
                public void write(CodedOutputStream output) throws IOException {
                    output.writeBytes(1, ByteString.copyFrom(keyOnly));
                }
            })));
            fail("a PushBatch with an item without value was accepted");
        } catch(InvalidProtocolBufferException expected) {
        }
    }
}
