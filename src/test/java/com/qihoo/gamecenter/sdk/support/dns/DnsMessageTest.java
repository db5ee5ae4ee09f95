package com.qihoo.gamecenter.sdk.support.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records.AddressRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DnsMessageTest {

    /** An A answer (name given as a pointer to the question) decodes to its dotted address. */
    @Test
    public void parsesAnswerWithCompressedNameToAddress() {
        byte[] packet = {
                0x12, 0x34, (byte) 0x81, (byte) 0x80, 0, 1, 0, 1, 0, 0, 0, 0,
                4, 'h', 'o', 's', 't', 4, 't', 'e', 's', 't', 0, 0, 1, 0, 1,
                (byte) 0xC0, 0x0C, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 127, 0, 0, 1};
        DnsMessage message = DnsMessage.fromBytes(packet, 0, packet.length);

        assertTrue(message.valid);
        assertEquals(0x1234, message.header.id);
        assertEquals("host.test", message.questions.get(0).name);
        DnsResourceRecord answer = message.answers.get(0);
        assertEquals("host.test", answer.name);
        assertEquals(60, answer.ttl);
        assertEquals("127.0.0.1", ((AddressRecord) answer.rdata).address);
    }
}
