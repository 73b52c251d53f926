/*
 * Each message holds its fields with defaults, writes them in field order through writeTo, and
 * reads them back through readField, which the base Message calls from mergeFrom for every tag
 * until the input ends. A nested message travels as a length-prefixed byte field: write serializes
 * the child into its own array, and read limits the stream to that length while the child merges.
 * Builders fill one message in place. DamApp and DamDevice keep the base readField, so parsing
 * them skips every field.
 */
package com.norrira.library.models.rest;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ad server's messages in the protobuf wire format, on protobuf-java's coded streams.
 * As in proto3, a field left at its default ("" or 0) is not written, and a null string is "".
 *
 * BidRequest:  1 pversion, 2 reqid, 3 token, 4 time, 5 platform, 6 position (DamPosition),
 *              7 app (DamApp), 8 device (DamDevice), 9 network (NetworkType)
 * DamPosition: 1 positionid, 2 width, 3 height, 4 admaxcount, 5 actiontype, 6 contenttype
 * DamApp:      1 appid, 2 publisherid, 3 appname, 4 bundleid, 5 sdkversion, 6 versionnubmer,
 *              7 buildnubmer
 * DamDevice:   1 damid, 2 model, 3 osversion
 * BidResponse: 1 respcode (2 = the token is not valid), 2 adobjs (Adobj, repeated)
 * Adobj:       1 adtype (1 image, 2 image and text), 2 imgpath, 3 adtitle, 4 adcontent, 5 clkurl,
 *              6 impurl
 */
public final class NorriraModels {

    /**
     * No instances; the class only groups the messages.
     */
    private NorriraModels() {
    }

    /**
     * Subclasses supply writeTo, and override readField for the field numbers they accept.
     */
    abstract static class Message {

        abstract void writeTo(CodedOutputStream out) throws IOException;

        // reads the field of tag; fields a message does not read are skipped
        void readField(CodedInputStream in, int tag) throws IOException {
            in.skipField(tag);
        }

        public byte[] toByteArray() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                writeTo(out);
                // CodedOutputStream buffers, so without flush the last bytes would be missing from
                // the array.
                out.flush();
                return bytes.toByteArray();
            } catch (IOException e) {
                // An IOException becomes unchecked, so callers such as TokenManager serialize
                // without a try.
                throw new IllegalStateException(e);
            }
        }

        <T extends Message> T mergeFrom(CodedInputStream in) throws IOException {
            int tag;
            // readTag gives 0 at the end of input or at a limit pushed by read, which ends the
            // loop. A tag packs the field number above three wire-type bits, hence tag >>> 3 in
            // readField: tag 18 is field 2, wire type 2.
            while ((tag = in.readTag()) != 0) {
                readField(in, tag);
            }
            // Unchecked: this comes back as whatever T the caller asks for, so callers must ask
            // for their own class, as each parseFrom does.
            @SuppressWarnings("unchecked")
            T self = (T) this;
            return self;
        }

        <T extends Message> T parse(byte[] data) throws InvalidProtocolBufferException {
            // Merges into this instance, so fields set before stay unless the data overwrites
            // them; parseFrom always starts from a new message.
            try {
                return mergeFrom(CodedInputStream.newInstance(data));
            } catch (IOException e) {
                // Any read error, truncated input included, reaches the caller as
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e);
            }
        }
    }

    private static String text(String value) {
        // Keeps every string field non-null, which write(String) needs for its isEmpty call.
        return value == null ? "" : value;
    }

    private static void write(CodedOutputStream out, int field, String value) throws IOException {
        if (!value.isEmpty()) out.writeString(field, value);
    }

    private static void write(CodedOutputStream out, int field, int value) throws IOException {
        // Zero is skipped; a negative value goes out as a ten-byte varint, since writeInt32
        // sign-extends it.
        if (value != 0) out.writeInt32(field, value);
    }

    private static void write(CodedOutputStream out, int field, Message value) throws IOException {
        // A null child writes nothing, so a reader leaves that field null.
        if (value != null) out.writeByteArray(field, value.toByteArray());
    }

    private static <T extends Message> T read(CodedInputStream in, T message) throws IOException {
        // The child's length comes first; pushLimit makes the stream end there so the child's
        // mergeFrom stops at its last field, and popLimit restores the outer limit for the next
        // field.
        int limit = in.pushLimit(in.readRawVarint32());
        message.mergeFrom(in);
        in.popLimit(limit);
        return message;
    }

    public enum NetworkType {
        UNKNOWN(0),
        CELLULAR_NETWORK_WWAN(1),
        CELLULAR_NETWORK_2G(2),
        CELLULAR_NETWORK_3G(3),
        CELLULAR_NETWORK_4G(4),
        WIFI(5);

        /**
         * The value written on the wire, independent of declaration order.
         */
        private final int number;

        NetworkType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }

    public static final class BidRequest extends Message {
        private String pversion = "", reqid = "", token = "", time = "", platform = "";
        private DamPosition position;
        private DamApp app;
        private DamDevice device;
        private NetworkType network = NetworkType.UNKNOWN;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static BidRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return new BidRequest().parse(data);
        }

        public String getToken() { return token; }
        /**
         * An absent position reads as a new DamPosition with an empty id and zero sizes, so
         * callers need no null check; the new object isn't stored.
         */
        public DamPosition getPosition() { return position == null ? new DamPosition() : position; }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            write(out, 1, pversion);
            write(out, 2, reqid);
            write(out, 3, token);
            write(out, 4, time);
            write(out, 5, platform);
            write(out, 6, position);
            write(out, 7, app);
            write(out, 8, device);
            // Written as the enum's number, so UNKNOWN (0) is left off like any zero.
            write(out, 9, network.getNumber());
        }

        @Override
        void readField(CodedInputStream in, int tag) throws IOException {
            // Parsing keeps only token and position; app, device and the rest are skipped.
            switch (tag >>> 3) {
                case 3: token = in.readString(); break;
                case 6: position = read(in, new DamPosition()); break;
                default: in.skipField(tag);
            }
        }

        public static final class Builder {
            /**
             * Setters write straight into this one message and build returns it, not a copy, so
             * setting after build changes the built message too.
             */
            private final BidRequest m = new BidRequest();

            /**
             * String setters pass through text, so null becomes empty; message and enum setters
             * store the value as given.
             */
            public Builder setPversion(String v) { m.pversion = text(v); return this; }
            public Builder setReqid(String v) { m.reqid = text(v); return this; }
            public Builder setToken(String v) { m.token = text(v); return this; }
            public Builder setTime(String v) { m.time = text(v); return this; }
            public Builder setPlatform(String v) { m.platform = text(v); return this; }
            public Builder setPosition(DamPosition v) { m.position = v; return this; }
            public Builder setApp(DamApp v) { m.app = v; return this; }
            public Builder setDevice(DamDevice v) { m.device = v; return this; }
            public Builder setNetwork(NetworkType v) { m.network = v; return this; }
            public BidRequest build() { return m; }
        }
    }

    public static final class DamPosition extends Message {
        private String positionid = "";
        /**
         * All int fields default to 0, which means unset and is not written.
         */
        private int width, height, admaxcount, actiontype, contenttype;

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getPositionid() { return positionid; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public int getAdmaxcount() { return admaxcount; }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            write(out, 1, positionid);
            write(out, 2, width);
            write(out, 3, height);
            write(out, 4, admaxcount);
            write(out, 5, actiontype);
            write(out, 6, contenttype);
        }

        @Override
        void readField(CodedInputStream in, int tag) throws IOException {
            // Reads field numbers 1 to 6 as writeTo writes them, so a position survives a write
            // and a read unchanged.
            switch (tag >>> 3) {
                case 1: positionid = in.readString(); break;
                case 2: width = in.readInt32(); break;
                case 3: height = in.readInt32(); break;
                case 4: admaxcount = in.readInt32(); break;
                case 5: actiontype = in.readInt32(); break;
                case 6: contenttype = in.readInt32(); break;
                default: in.skipField(tag);
            }
        }

        public static final class Builder {
            /**
             * Builds in place like BidRequest's builder.
             */
            private final DamPosition m = new DamPosition();

            public Builder setPositionid(String v) { m.positionid = text(v); return this; }
            public Builder setWidth(int v) { m.width = v; return this; }
            public Builder setHeight(int v) { m.height = v; return this; }
            public Builder setAdmaxcount(int v) { m.admaxcount = v; return this; }
            public Builder setActiontype(int v) { m.actiontype = v; return this; }
            public Builder setContenttype(int v) { m.contenttype = v; return this; }
            public DamPosition build() { return m; }
        }
    }

    public static final class DamApp extends Message {
        private String appid = "", publisherid = "", appname = "", bundleid = "", sdkversion = "",
                versionnubmer = "", buildnubmer = "";

        public static Builder newBuilder() {
            return new Builder();
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            // Only written; with no readField override a parsed DamApp stays all empty.
            write(out, 1, appid);
            write(out, 2, publisherid);
            write(out, 3, appname);
            write(out, 4, bundleid);
            write(out, 5, sdkversion);
            write(out, 6, versionnubmer);
            write(out, 7, buildnubmer);
        }

        public static final class Builder {
            private final DamApp m = new DamApp();

            public Builder setAppid(String v) { m.appid = text(v); return this; }
            public Builder setPublisherid(String v) { m.publisherid = text(v); return this; }
            public Builder setAppname(String v) { m.appname = text(v); return this; }
            public Builder setBundleid(String v) { m.bundleid = text(v); return this; }
            public Builder setSdkversion(String v) { m.sdkversion = text(v); return this; }
            public Builder setVersionnubmer(String v) { m.versionnubmer = text(v); return this; }
            public Builder setBuildnubmer(String v) { m.buildnubmer = text(v); return this; }
            public DamApp build() { return m; }
        }
    }

    public static final class DamDevice extends Message {
        private String damid = "", model = "", osversion = "";

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder toBuilder() {
            // Copies the three strings into a new builder and message, so a caller can set damid
            // on the copy and leave the original as it was.
            return new Builder().setDamid(damid).setModel(model).setOsversion(osversion);
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            write(out, 1, damid);
            write(out, 2, model);
            write(out, 3, osversion);
        }

        public static final class Builder {
            private final DamDevice m = new DamDevice();

            public Builder setDamid(String v) { m.damid = text(v); return this; }
            public Builder setModel(String v) { m.model = text(v); return this; }
            public Builder setOsversion(String v) { m.osversion = text(v); return this; }
            public DamDevice build() { return m; }
        }
    }

    public static final class BidResponse extends Message {
        private int respcode;
        /**
         * Grows by one for each field-2 entry; parsing into an instance that already holds ads
         * appends to them.
         */
        private final List<Adobj> adobjs = new ArrayList<Adobj>();

        public static Builder newBuilder() {
            return new Builder();
        }

        public static BidResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return new BidResponse().parse(data);
        }

        public int getRespcode() { return respcode; }
        /**
         * A read-only view of the live list, not a copy: later adds show through it, and add on
         * the view throws.
         */
        public List<Adobj> getAdobjsList() { return Collections.unmodifiableList(adobjs); }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            write(out, 1, respcode);
            for (Adobj adobj : adobjs) {
                // One field-2 entry per ad in list order, the wire form of a repeated message
                // field.
                write(out, 2, adobj);
            }
        }

        @Override
        void readField(CodedInputStream in, int tag) throws IOException {
            switch (tag >>> 3) {
                // respcode 0 is not written, so an absent field reads back as 0.
                case 1: respcode = in.readInt32(); break;
                // Each entry is read within its own length prefix, so ads keep the server's order.
                case 2: adobjs.add(read(in, new Adobj())); break;
                default: in.skipField(tag);
            }
        }

        public static final class Builder {
            private final BidResponse m = new BidResponse();

            public Builder setRespcode(int v) { m.respcode = v; return this; }
            /**
             * Appends, so each call adds one more ad in the order of the calls.
             */
            public Builder addAdobjs(Adobj v) { m.adobjs.add(v); return this; }
            public BidResponse build() { return m; }
        }
    }

    public static final class Adobj extends Message {
        private int adtype;
        private String imgpath = "", adtitle = "", adcontent = "", clkurl = "", impurl = "";

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * The string getters never return null, since the fields start empty and the setters pass
         * through text.
         */
        public int getAdtype() { return adtype; }
        public String getImgpath() { return imgpath; }
        public String getAdtitle() { return adtitle; }
        public String getAdcontent() { return adcontent; }
        public String getClkurl() { return clkurl; }
        public String getImpurl() { return impurl; }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            write(out, 1, adtype);
            write(out, 2, imgpath);
            write(out, 3, adtitle);
            write(out, 4, adcontent);
            write(out, 5, clkurl);
            write(out, 6, impurl);
        }

        @Override
        void readField(CodedInputStream in, int tag) throws IOException {
            // Reads the same six numbers writeTo writes; fields with other numbers are skipped.
            switch (tag >>> 3) {
                case 1: adtype = in.readInt32(); break;
                case 2: imgpath = in.readString(); break;
                case 3: adtitle = in.readString(); break;
                case 4: adcontent = in.readString(); break;
                case 5: clkurl = in.readString(); break;
                case 6: impurl = in.readString(); break;
                default: in.skipField(tag);
            }
        }

        public static final class Builder {
            private final Adobj m = new Adobj();

            public Builder setAdtype(int v) { m.adtype = v; return this; }
            public Builder setImgpath(String v) { m.imgpath = text(v); return this; }
            public Builder setAdtitle(String v) { m.adtitle = text(v); return this; }
            public Builder setAdcontent(String v) { m.adcontent = text(v); return this; }
            public Builder setClkurl(String v) { m.clkurl = text(v); return this; }
            public Builder setImpurl(String v) { m.impurl = text(v); return this; }
            public Adobj build() { return m; }
        }
    }
}
