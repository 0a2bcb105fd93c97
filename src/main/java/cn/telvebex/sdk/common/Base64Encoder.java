package cn.telvebex.sdk.common;

/**
 * Base64 encoder with padding and without line breaks, on the JDK's encoder.
 */
final class Base64Encoder extends Base64Coder {

    boolean doPadding = true;

    boolean breakLines = false;

    boolean useCrlf = false;

    void encode(byte[] input, int len) {
        byte[] out = java.util.Base64.getEncoder().encode(java.util.Arrays.copyOf(input, len));
        System.arraycopy(out, 0, output, 0, out.length);
        outputLength = out.length;
    }

}
