/*
 * Abstract base giving coders a public output buffer and its filled length.
 */
package cn.telvebex.sdk.common;

/**
 * <p>Description: 编码器基类</p>
 */
abstract class Base64Coder {

    public Base64Coder() {
    }

    public byte output[];
    public int outputLength;
}
