/*
 * stubs/: stand-in for the native V2Ray core (libv2ray), which is not rebuilt here. The service
 * side of the core's callbacks, as the app implements it.
 */
package libv2ray;

public interface V2RayVPNServiceSupportsSet {
    long onEmitStatus(long code, String status);

    long prepare();

    long protect(long fd);

    long sendFd();

    long setup(String conf);

    long shutdown();
}
