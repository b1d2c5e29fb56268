/*
 * Converts between byte arrays and Java numbers and strings for the device's records. Every
 * multi-byte read or write goes through the two little-endian ByteBuffer helpers, so byte order is
 * set in one place.
 */
package com.brivofen.powersequencerapp.comunicate;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte conversions for the device's records. Multi-byte numbers are little-endian, as the
 * device's C structs are.
 */
public class DataTypeTransform {

    /**
     * The view runs from offset to the array's end, so reading more than remains throws
     * BufferUnderflowException; for example, a 3-byte array for a float.
     */
    private static ByteBuffer wrap(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, bytes.length - offset).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer allocate(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    // 十六进制字符串转字节数组, 如 "0A1B" -> {0x0A, 0x1B}
    public byte[] StringToHex(String strHex) {
        // An odd digit count gets a leading zero, so "ABC" becomes 0x0A, 0xBC. A non-hex digit
        // makes parseInt throw NumberFormatException.
        if (strHex.length() % 2 != 0) {
            strHex = "0" + strHex;
        }
        byte[] byteHex = new byte[strHex.length() / 2];
        for (int i = 0; i < byteHex.length; i++) {
            byteHex[i] = (byte) Integer.parseInt(strHex.substring(i * 2, i * 2 + 2), 16);
        }
        return byteHex;
    }

    public short ByteArrayToShort(byte[] byteShort) {
        return wrap(byteShort, 0).getShort();
    }

    public byte[] ShortToByteArray(short nValue) {
        return allocate(2).putShort(nValue).array();
    }

    public float getFloat(byte[] byteFloat) {
        return ByteArrayToFloat(byteFloat, 0);
    }

    public float ByteArrayToFloat(byte[] byteFloat, int nOffset) {
        return wrap(byteFloat, nOffset).getFloat();
    }

    public byte[] FloatToByteArray(float fValue) {
        return allocate(4).putFloat(fValue).array();
    }

    public byte[] DoubleToByteArray(double dValue) {
        return allocate(8).putDouble(dValue).array();
    }

    public double ByteArrayToDouble(byte[] byteDouble) {
        return wrap(byteDouble, 0).getDouble();
    }

    // 字节数组转字符串, 到第一个0字节为止
    public String ByteArraytoString(byte[] byteSrc, int nLength) {
        // The scan stops at nLength even when no zero byte is found. The bytes are decoded with
        // the platform's default charset.
        int nEnd = 0;
        while (nEnd < nLength && byteSrc[nEnd] != 0) {
            nEnd++;
        }
        return new String(byteSrc, 0, nEnd);
    }
}
