// Stand-in for butterflytv rtmp_client (net.butterflytv.rtmp_client.RtmpClient): only its IO exception type, which carries the librtmp error code.
package net.butterflytv.rtmp_client;

import java.io.IOException;

public class RtmpClient {

    public static class RtmpIOException extends IOException {
        public final int errorCode;

        public RtmpIOException(int errorCode) {
            super("RTMP error: " + errorCode);
            this.errorCode = errorCode;
        }
    }
}
