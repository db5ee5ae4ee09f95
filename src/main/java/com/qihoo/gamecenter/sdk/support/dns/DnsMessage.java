/*
 * Holds one DNS message as a header plus four lists (questions, answers, authority and additional
 * records) and converts it to and from wire bytes or readable text. A message comes either from
 * fromBytes, which runs parseFrom over a byte range, or from createQuery, which sets a header and
 * one question. toBytes serializes the sections in wire order through writeTo, and describe and
 * describeSections render text from the same fields. The header must be set before any describe or
 * serialize call, since each of them dereferences it.
 */
package com.qihoo.gamecenter.sdk.support.dns;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.diagnose.NdtUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class DnsMessage {

    private static final String TAG = "DNSMessage";
    public DnsHeader header;
    /**
     * True once parseFrom gets through every section or initQuery runs; stays false when an
     * exception escapes parsing, and then the lists hold only the entries read before the failure.
     */
    public boolean valid = false;
    public ArrayList<DnsQuestion> questions = new ArrayList<DnsQuestion>();
    public ArrayList<DnsResourceRecord> answers = new ArrayList<DnsResourceRecord>();
    public ArrayList<DnsResourceRecord> authorities = new ArrayList<DnsResourceRecord>();
    public ArrayList<DnsResourceRecord> additionals = new ArrayList<DnsResourceRecord>();

    public DnsMessage() {
    }

    /**
     * Parse errors are logged rather than thrown, so callers check valid on the result instead of
     * catching.
     */
    public static DnsMessage fromBytes(byte[] a_data, int offset, int len) {
        DnsMessage message = new DnsMessage();
        message.parseFrom(a_data, offset, len);
        return message;
    }

    public static DnsMessage createQuery(int id, String domain, DnsConstants.DnsType type) {
        DnsMessage msg = new DnsMessage();
        msg.initQuery(id, domain, type);
        return msg;
    }

    /**
     * Returns null instead of throwing when writing fails, after logging the error.
     */
    public byte[] toBytes() {
        byte[] bytes = null;
        DataOutputStream dataOutputStream = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(outputStream);
            writeTo(dataOutputStream);
            bytes = outputStream.toByteArray();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            SdkLogger.logError(TAG, "toBytes error: ", throwable);
        } finally {
            try {
                if (dataOutputStream != null)
                    dataOutputStream.close();
            } catch (Throwable throwable) {

            }
        }

        return bytes;
    }

    /**
     * Full dump of every field of each section, with numbering restarting at 1 per section, e.g.
     * two answers print as Answer Section 1 and Answer Section 2. Throws if header is null, as it
     * is when reading the header failed.
     */
    public String describeSections() {
        StringBuilder builder = new StringBuilder();
        builder.append("VALID: ").append(valid).append("\n");
        builder.append("header: ").append("\n");
        builder.append(NdtUtils.indent(header.describe(), 1));
        builder.append("\n");
        int sectionIndex = 1;
        for (DnsQuestion question : questions) {
            builder.append("Question Section ").append(sectionIndex).append(" :").append("\n");
            builder.append(NdtUtils.indent(question.describe(), 1));
            sectionIndex++;
        }

        builder.append("\n");
        sectionIndex = 1;
        for (DnsResourceRecord answerSection : answers) {
            builder.append("Answer Section ").append(sectionIndex).append(" :").append("\n");
            builder.append(NdtUtils.indent(answerSection.describe(), 1));
            sectionIndex++;
        }

        builder.append("\n");
        sectionIndex = 1;
        for (DnsResourceRecord authoritySection : authorities) {
            builder.append("Authority Record ").append(sectionIndex).append(" :").append("\n");
            builder.append(NdtUtils.indent(authoritySection.describe(), 1));
            sectionIndex++;
        }

        builder.append("\n");
        sectionIndex = 1;
        for (DnsResourceRecord additionalSection : additionals) {
            builder.append("Additional Record: ").append(sectionIndex).append(" :").append("\n");
            builder.append(NdtUtils.indent(additionalSection.describe(), 1));
            sectionIndex++;
        }

        builder.append("\n");
        return builder.toString();
    }

    /**
     * Reads the header, then as many entries per section as its four counts give, from a stream
     * over data[offset, offset+len). The whole array is handed to each reader so compressed names
     * can follow pointers into earlier parts of the message. Entries are appended, so reparsing an
     * instance that already holds entries adds to them.
     */
    public void parseFrom(byte[] data, int offset, int len) {

        DataInputStream dataInput = null;
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(data, offset, len);
            dataInput = new DataInputStream(inputStream);

            header = DnsHeader.read(dataInput, data);
            for (int i = 0; i < header.questionCount; i++) {
                DnsQuestion querySection = DnsQuestion.read(dataInput, data);
                questions.add(querySection);
            }

            for (int i = 0; i < header.answerCount; i++) {
                DnsResourceRecord answer = DnsResourceRecord.read(dataInput, data);
                answers.add(answer);
            }

            for (int i = 0; i < header.authorityCount; i++) {
                DnsResourceRecord authorityRecord = DnsResourceRecord.read(dataInput, data);
                authorities.add(authorityRecord);
            }

            for (int i = 0; i < header.additionalCount; i++) {
                DnsResourceRecord additionalRecord = DnsResourceRecord.read(dataInput, data);
                additionals.add(additionalRecord);
            }

            // A failure inside a single question or record is caught by that entry's own parser
            // and shows in its initialized or parsed flag, so it neither stops these loops nor
            // keeps valid false.
            valid = true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            SdkLogger.logError(TAG, "load error: ", throwable);
        } finally {
            try {
                if (dataInput != null)
                    dataInput.close();
            } catch (Throwable throwable) {

            }
        }
    }

    /**
     * Builds an outgoing query: a header with the caller's id and one question for domain and type
     * in class emIn. Marked valid at once because nothing is parsed. Meant for a fresh instance,
     * since an existing question list is appended to.
     */
    public void initQuery(int id, String domain, DnsConstants.DnsType type) {
        valid = true;
        header = DnsHeader.create(id, 1);
        DnsQuestion question = DnsQuestion.create(domain, type, DnsConstants.DnsClass.emIn);
        questions.add(question);
    }


    /**
     * Compact form: header flags first, then only the questions for a query (QR 0), or for a
     * response each answer, authority and additional record with a non-empty short form, under an
     * ANSWER, AUTH or ADD label.
     */
    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append(header.describeFlags());
        // QR flag 0 marks a query, otherwise a response
        if (header.flags.qr == 0) {
            for (DnsQuestion querySection : questions) {
                builder.append(querySection.describeShort());
            }
        }
        else {
            for (DnsResourceRecord answerSection : answers) {
                String des = answerSection.describeShort();
                if (!TextUtils.isEmpty(des)) {
                    builder.append("ANSWER: ").append("\n");
                    builder.append(NdtUtils.indent(des, 1));
                }
            }

            for (DnsResourceRecord authoritySection : authorities) {
                String des = authoritySection.describeShort();
                if (!TextUtils.isEmpty(des)) {
                    builder.append("AUTH: ").append("\n");
                    builder.append(NdtUtils.indent(des, 1));
                }
            }

            for (DnsResourceRecord additionalSection : additionals) {
                String des = additionalSection.describeShort();
                if (!TextUtils.isEmpty(des)) {
                    builder.append("ADD: ").append("\n");
                    builder.append(NdtUtils.indent(des, 1));
                }
            }
        }

        return builder.toString();
    }

    /**
     * Writes in the same order parseFrom reads: header, questions, answers, authority, additional.
     * Declared to throw so toBytes can catch any writer failure in one place.
     */
    private void writeTo(DataOutputStream stream) throws Throwable {
        header.write(stream);
        for (DnsQuestion question : questions) {
            question.writeTo(stream);
        }

        for (DnsResourceRecord answer : answers) {
            answer.writeTo(stream);
        }

        for (DnsResourceRecord authority : authorities) {
            authority.writeTo(stream);
        }

        for (DnsResourceRecord additional : additionals) {
            additional.writeTo(stream);
        }
    }
}
