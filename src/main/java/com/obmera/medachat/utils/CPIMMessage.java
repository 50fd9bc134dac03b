/*
 * Builds and parses Message/CPIM text: an outer header block naming the type, a block of From, To
 * and DateTime headers, a block of content headers, then the body, each block ended by a blank
 * line. parse walks these blocks in that order through one line reader, so each loop starts where
 * the previous one stopped, and takes whatever remains as the body. toString writes the same
 * layout and caches it. Dates are written in UTC with a colon in the zone offset and read back
 * with XmppDateTime.
 */
package com.obmera.medachat.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jxmpp.util.XmppDateTime;

public class CPIMMessage {

    private static final String TYPE = "Message/CPIM";
    private static final String MIME_TYPE = "text/plain";
    public static final String CHARSET = "utf-8";

    /**
     * One shared formatter for all instances, so its format method locks the wrapped
     * SimpleDateFormat.
     */
    private static final DateTimeNoMillisFormatter dateTimeNoMillisFormatter =
            new DateTimeNoMillisFormatter();

    private final String mFrom;
    private final String[] mTo;
    private final Date mDate;
    private final String mMime;
    private final CharSequence mBody;

    /**
     * Caches the rendered text on the first toString call; the fields it is built from are final.
     */
    private StringBuilder mBuf;

    public CPIMMessage(String from, String[] to, Date date, String body) {
        this(from, to, date, MIME_TYPE, body);
    }

    public CPIMMessage(String from, String[] to, Date date, String mime, CharSequence body) {
        mFrom = from;
        mTo = to;
        mDate = date;
        mMime = mime;
        mBody = body;
    }

    public static CPIMMessage parse(String content) throws ParseException {
        CPIMParser parser = new CPIMParser(content);
        boolean typeValid = false;
        CPIMParser.CPIMHeader header;
        // check header type
        for (header = parser.nextHeader(); header != null && !typeValid; header = parser.nextHeader()) {
            if ("Content-type".equalsIgnoreCase(header.name)) {
                if (TYPE.equalsIgnoreCase(header.value))
                    typeValid = true;
            }
        }
        // Missing or wrong outer type rejects the whole message before any chat header is read.
        if (!typeValid)
            throw new ParseException("Invalid content type", 0);

        String datetime = null;
        String from = null;
        String to[] = null;
        // read chat headers
        for (header = parser.nextHeader(); header != null; header = parser.nextHeader()) {
            if ("From".equalsIgnoreCase(header.name)) {
                from = header.value;
            } else if ("To".equalsIgnoreCase(header.name)) {
                // A To value such as "a@x; b@y" becomes two trimmed entries; a later To header
                // replaces an earlier one.
                to = header.value.split(";");
                for (int i = 0; i < to.length; i++) {
                    to[i] = to[i].trim();
                }
            } else if ("DateTime".equalsIgnoreCase(header.name)) {
                datetime = header.value;
            }
        }
        // read content headers
        String mime = null;
        for (header = parser.nextHeader(); header != null; header = parser.nextHeader()) {
            if ("Content-type".equalsIgnoreCase(header.name)) {
                mime = header.value;
                // Keeps only the media type, so "text/plain; charset=utf-8" gives "text/plain";
                // the last Content-type in the block wins.
                int i = mime.indexOf(';');
                if (i >= 0) {
                    mime = mime.substring(0, i).trim();
                }
            }
        }

        // rest is content
        String body = parser.getData();
        // A DateTime that is absent, empty or not parseable leaves the date null instead of
        // failing the parse.
        Date date = null;
        if (datetime != null && datetime.length() > 0)
            try {
                date = XmppDateTime.parseXEP0082Date(datetime);
            } catch (ParseException pe) {
            }

        // from, to and mime stay null when their headers are absent.
        return new CPIMMessage(from, to, date, mime, body);
    }

    public CharSequence getBody() {
        return mBody;
    }

    public Date getDate() {
        return mDate;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getMime() {
        return mMime;
    }

    public String[] getTo() {
        return mTo;
    }

    public byte[] toByteArray() throws UnsupportedEncodingException {
        // Encodes the cached text as UTF-8.
        return toString().getBytes(CHARSET);
    }

    @Override
    public String toString() {
        if (null == mBuf) {
            // A null date is written as an empty DateTime value.
            final String date = mDate != null ? dateTimeNoMillisFormatter.format(mDate) : "";

            StringBuilder buf = new StringBuilder();
            // Recipients are joined with "; ", the separator parse splits on; a null array gives
            // an empty To value.
            if (mTo != null) {
                for (String element : mTo) {
                    if (buf.length() > 0)
                        buf.append("; ");
                    buf.append(element);
                }
            }

            mBuf = new StringBuilder();
            mBuf.append("Content-type: ")
                    .append(TYPE).append("\n\n")
                    .append("From: ")
                    .append(mFrom).append("\n").append("To: ")
                    .append(buf.toString())
                    .append("\n").append("DateTime: ")
                    .append(date).append("\n\n")
                    .append("Content-type: ")
                    .append(mMime).append("; ")
                    .append("charset=").append(CHARSET)
                    .append("\n\n").append(mBody);
        }

        return mBuf.toString();
    }

    private static class CPIMParser {
        private BufferedReader mData;

        public CPIMParser(String data) {
            internalSetData(data);
        }

        /**
         * Returns every character left after the last header line read; a read error returns what
         * was collected up to that point.
         */
        public String getData() {
            final StringBuilder builder = new StringBuilder();
            try {
                int c = 0;
                for (c = mData.read(); c >= 0; c = mData.read())
                    builder.append((char) c);
                mData.close();
            } catch (IOException ioe) {
                // ignore
            }
            return builder.toString();
        }

        public void internalSetData(String data) {
            mData = new BufferedReader(new StringReader(data));
        }

        /**
         * A line without ':' also returns null, so the calling loop stops as if its block had
         * ended.
         */
        public CPIMHeader nextHeader() {
            try {
                String text = mData.readLine();
                // an empty line ends the header block
                if (text == null || text.trim().length() <= 0)
                    return null;
                int sep = text.indexOf(':');
                if (sep >= 0) {
                    String name = text.substring(0, sep).trim();
                    String value = text.substring(sep + 1).trim();
                    return new CPIMHeader(name, value);
                }
            } catch (IOException ioe) {
            }

            return null;
        }

        public static final class CPIMHeader {
            public final String name;
            public final String value;

            public CPIMHeader(String name, String value) {
                this.name = name;
                this.value = value;
            }

            @Override
            public String toString() {
                return name + "=" + value;
            }
        }
    }

    private static class DateTimeNoMillisFormatter {
        /**
         * No milliseconds; Z writes the offset without a colon, such as "+0000".
         */
        private final String FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ssZ";
        private final DateFormat FORMATTER = new SimpleDateFormat(FORMAT_STRING);

        private DateTimeNoMillisFormatter() {
            FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        /**
         * Inserts a colon before the last two characters, so "+0000" becomes "+00:00" and "+0530"
         * becomes "+05:30"; the input must be at least two characters long.
         */
        private static String convertRfc822TimezoneToXep82(String rfc822Timezone) {
            final int length = rfc822Timezone.length();
            String xep82Timezone = rfc822Timezone.substring(0, length - 2) + ":";
            xep82Timezone += rfc822Timezone.substring(length - 2, length);
            return xep82Timezone;
        }

        private String format(Date date) {
            // SimpleDateFormat keeps mutable state, so calls on this single shared instance are
            // serialized.
            synchronized (FORMATTER) {
                return convertRfc822TimezoneToXep82(FORMATTER.format(date));
            }
        }
    }
}
