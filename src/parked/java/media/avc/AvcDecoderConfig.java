/*
 * Parses and rebuilds an AVC decoder configuration record held in a ByteBuffer. The ByteBuffer
 * constructor reads the fixed header bytes and the length-prefixed SPS and PPS lists. For profile
 * indications 100, 110, 122 and 144, when at least four bytes remain, it also reads a trailer with
 * chroma format, bit depths and SPS extension entries. writeTo emits the same fields in the same
 * order and getSize predicts how many bytes it writes, so the three must change together. Reserved
 * bit fields are kept as read, so a parsed record writes back unchanged.
 */
package media.avc;

import bytes.ByteReader;
import bytes.ByteWriter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import bits.BitReader;
import bits.BitWriter;

public class AvcDecoderConfig {
    public int configurationVersion;
    public int avcProfileIndication;
    public int profileCompatibility;
    public int avcLevelIndication;
    public int lengthSizeMinusOne;
    /**
     * These defaults apply to a record built with the no-arg constructor; parsing overwrites them,
     * with -1 when the trailer is absent.
     */
    public int chromaFormat = 1;
    public int bitDepthLumaMinus8 = 0;
    public int bitDepthChromaMinus8 = 0;
    public List<byte[]> sequenceParameterSets = new ArrayList<>();
    public List<byte[]> pictureParameterSets = new ArrayList<>();
    public List<byte[]> sequenceParameterSetExts = new ArrayList<>();
    /**
     * Only the parser sets this to false, when fewer than four bytes follow the PPS list; together
     * with the profile it gates the trailer in writeTo and getSize.
     */
    public boolean hasExtensions = true;
    /**
     * These are the reserved bits beside each small field. The defaults fill them with ones (63 in
     * six bits, 7 in three, 31 in five), and parsed values replace them so unusual input
     * round-trips.
     */
    public int lengthSizeMinusOnePaddingBits = 63;
    public int numberOfSequenceParameterSetsPaddingBits = 7;
    public int chromaFormatPaddingBits = 31;
    public int bitDepthLumaMinus8PaddingBits = 31;
    public int bitDepthChromaMinus8PaddingBits = 31;

    public AvcDecoderConfig() {
    }

    public AvcDecoderConfig(ByteBuffer data) {
        // Each read advances the buffer position, so fields must be read in exactly this order,
        // and data must start at the record's first byte.
        this.configurationVersion = ByteReader.readU8(data);
        this.avcProfileIndication = ByteReader.readU8(data);
        this.profileCompatibility = ByteReader.readU8(data);
        this.avcLevelIndication = ByteReader.readU8(data);
        BitReader bitReader = new BitReader(data);
        this.lengthSizeMinusOnePaddingBits = bitReader.readBits(6);
        this.lengthSizeMinusOne = bitReader.readBits(2);
        this.numberOfSequenceParameterSetsPaddingBits = bitReader.readBits(3);
        // The SPS count is a five-bit field, 0 to 31; each entry is a 16-bit length followed by
        // that many bytes.
        int i = bitReader.readBits(5);

        for(int i2 = 0; i2 < i; ++i2) {
            byte[] sps = new byte[ByteReader.readU16(data)];
            data.get(sps);
            this.sequenceParameterSets.add(sps);
        }

        // The PPS count is an eight-bit field, 0 to 255, with entries framed like the SPS ones.
        long numOfPictureParameterSets = (long)ByteReader.readU8(data);

        for(int i3 = 0; (long)i3 < numOfPictureParameterSets; ++i3) {
            byte[] pps = new byte[ByteReader.readU16(data)];
            data.get(pps);
            this.pictureParameterSets.add(pps);
        }

        // The trailer needs three bit-field bytes plus a count byte, so fewer than four remaining
        // bytes means it is absent.
        if (data.remaining() < 4) {
            this.hasExtensions = false;
        }

        if (this.hasExtensions && (this.avcProfileIndication == 100 || this.avcProfileIndication == 110 || this.avcProfileIndication == 122 || this.avcProfileIndication == 144)) {
            bitReader = new BitReader(data);
            this.chromaFormatPaddingBits = bitReader.readBits(6);
            this.chromaFormat = bitReader.readBits(2);
            this.bitDepthLumaMinus8PaddingBits = bitReader.readBits(5);
            this.bitDepthLumaMinus8 = bitReader.readBits(3);
            this.bitDepthChromaMinus8PaddingBits = bitReader.readBits(5);
            this.bitDepthChromaMinus8 = bitReader.readBits(3);

            long nums = (long)ByteReader.readU8(data);

            for(int i4 = 0; (long)i4 < nums; ++i4) {
                byte[] ext = new byte[ByteReader.readU16(data)];
                data.get(ext);
                this.sequenceParameterSetExts.add(ext);
            }
        } else {
            this.chromaFormat = -1;
            this.bitDepthLumaMinus8 = -1;
            this.bitDepthChromaMinus8 = -1;
        }

    }

    /**
     * Writes into data starting at its current position, so the buffer needs at least getSize()
     * bytes remaining. The reused variable pictureParameterSet also carries SPS and extension
     * entries.
     */
    public void writeTo(ByteBuffer data) {
        ByteWriter.writeU8(data, this.configurationVersion);
        ByteWriter.writeU8(data, this.avcProfileIndication);
        ByteWriter.writeU8(data, this.profileCompatibility);
        ByteWriter.writeU8(data, this.avcLevelIndication);
        BitWriter bitWriter = new BitWriter(data);
        bitWriter.writeBits(this.lengthSizeMinusOnePaddingBits, 6);
        bitWriter.writeBits(this.lengthSizeMinusOne, 2);
        bitWriter.writeBits(this.numberOfSequenceParameterSetsPaddingBits, 3);
        bitWriter.writeBits(this.sequenceParameterSets.size(), 5);
        Iterator iterator = this.sequenceParameterSets.iterator();

        byte[] pictureParameterSet;
        while(iterator.hasNext()) {
            pictureParameterSet = (byte[])iterator.next();
            ByteWriter.writeU16(data, pictureParameterSet.length);
            data.put(pictureParameterSet);
        }

        ByteWriter.writeU8(data, this.pictureParameterSets.size());
        iterator = this.pictureParameterSets.iterator();

        while(iterator.hasNext()) {
            pictureParameterSet = (byte[])iterator.next();
            ByteWriter.writeU16(data, pictureParameterSet.length);
            data.put(pictureParameterSet);
        }

        // This is the same gate as in the parser and getSize, so a record parsed without a trailer
        // is written without one.
        if (this.hasExtensions && (this.avcProfileIndication == 100 || this.avcProfileIndication == 110 || this.avcProfileIndication == 122 || this.avcProfileIndication == 144)) {
            bitWriter = new BitWriter(data);
            bitWriter.writeBits(this.chromaFormatPaddingBits, 6);
            bitWriter.writeBits(this.chromaFormat, 2);
            bitWriter.writeBits(this.bitDepthLumaMinus8PaddingBits, 5);
            bitWriter.writeBits(this.bitDepthLumaMinus8, 3);
            bitWriter.writeBits(this.bitDepthChromaMinus8PaddingBits, 5);
            bitWriter.writeBits(this.bitDepthChromaMinus8, 3);
            // count byte, as read by the parser and counted in getSize()
            ByteWriter.writeU8(data, this.sequenceParameterSetExts.size());
            iterator = this.sequenceParameterSetExts.iterator();

            while(iterator.hasNext()) {
                pictureParameterSet = (byte[])iterator.next();
                ByteWriter.writeU16(data, pictureParameterSet.length);
                data.put(pictureParameterSet);
            }
        }

    }

    public long getSize() {
        // The six fixed bytes are the four one-byte fields, the byte holding the six reserved bits
        // and the length size, and the byte holding the SPS count.
        long size = 6L;

        byte[] pictureParameterSet;
        for(Iterator iterator = this.sequenceParameterSets.iterator(); iterator.hasNext(); size += 2L + (long)pictureParameterSet.length) {
            pictureParameterSet = (byte[])iterator.next();
        }

        // Adds the PPS count byte.
        ++size;

        for(Iterator iterator = this.pictureParameterSets.iterator(); iterator.hasNext(); size += 2L + (long)pictureParameterSet.length) {
            pictureParameterSet = (byte[])iterator.next();
        }

        if (this.hasExtensions && (this.avcProfileIndication == 100 || this.avcProfileIndication == 110 || this.avcProfileIndication == 122 || this.avcProfileIndication == 144)) {
            // Adds three bit-field bytes plus the extension count byte. For example, profile 100
            // with one 20-byte SPS, one 4-byte PPS and no extensions gives 6 + 22 + 1 + 6 + 4 =
            // 39.
            size += 4L;

            byte[] sps;
            for(Iterator iterator = this.sequenceParameterSetExts.iterator(); iterator.hasNext(); size += 2L + (long)sps.length) {
                sps = (byte[])iterator.next();
            }
        }

        return size;
    }

    @Override
    public String toString() {
        return "AvcDecoderConfigurationRecord{configurationVersion=" + this.configurationVersion + ", avcProfileIndication=" + this.avcProfileIndication + ", profileCompatibility=" + this.profileCompatibility + ", avcLevelIndication=" + this.avcLevelIndication + ", lengthSizeMinusOne=" + this.lengthSizeMinusOne + ", hasExts=" + this.hasExtensions + ", chromaFormat=" + this.chromaFormat + ", bitDepthLumaMinus8=" + this.bitDepthLumaMinus8 + ", bitDepthChromaMinus8=" + this.bitDepthChromaMinus8 + ", lengthSizeMinusOnePaddingBits=" + this.lengthSizeMinusOnePaddingBits + ", numberOfSequenceParameterSetsPaddingBits=" + this.numberOfSequenceParameterSetsPaddingBits + ", chromaFormatPaddingBits=" + this.chromaFormatPaddingBits + ", bitDepthLumaMinus8PaddingBits=" + this.bitDepthLumaMinus8PaddingBits + ", bitDepthChromaMinus8PaddingBits=" + this.bitDepthChromaMinus8PaddingBits + "}";
    }
}
