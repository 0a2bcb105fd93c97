/*
 * Sizes the Base64 output exactly from the input length and the encoder's padding and line-break
 * flags, gives that buffer to a Base64Encoder to fill, and returns it; encodeToString wraps the
 * same bytes as ASCII text.
 */
package cn.telvebex.sdk.common;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * Description: Base64编码工具
 * </p>
 */
public class Base64 {

    private Base64() {
    }

    public static String encodeToString( byte[] input ) {
        try {
            return new String( encode( input ), "US-ASCII" );
        } catch( UnsupportedEncodingException e ) {
            // US-ASCII is a charset every Java platform must support, so this branch is not
            // expected to run.
            throw new AssertionError( e );
        }
    }

    /**
     * Base64 encodes the provided data and returns the encoded data.
     */
    public static byte[] encode( byte[] input ) {
        Base64Encoder encoder = new Base64Encoder();
        // Each full 3-byte group gives 4 chars; with padding a partial group adds 4 more, without
        // it 2 or 3, so 5 input bytes give 8 or 7.
        int output_length = (input.length / 3) * 4;
        if( encoder.doPadding ) {
            if( input.length % 3 > 0 )
                output_length += 4;
        } else {
            switch ( input.length % 3 ) {
                case 1:
                    output_length += 2;
                    break;
                case 2:
                    output_length += 3;
                    break;
            }
        }
        if( encoder.breakLines && input.length > 0 ) {
            // A line holds 19 groups, that is 57 input bytes, and every line, the last included,
            // gets a terminator: 58 bytes make 2 lines, adding 2, or 4 with CRLF.
            int lines = (input.length - 1) / (3 * ( 76 / 4 )) + 1;
            output_length += lines * ( encoder.useCrlf ? 2 : 1 );
        }
        encoder.output = new byte[ output_length ];
        encoder.encode( input, input.length );
        // The buffer size must equal what the encoder writes; this check runs only when assertions
        // are enabled.
        assert encoder.outputLength == output_length;
        return encoder.output;
    }
}
