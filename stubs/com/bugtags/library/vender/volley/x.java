// Stand-in for the Bugtags SDK's repackaged (and shrunk) Volley Response.Listener: a(Object) is onResponse.
package com.bugtags.library.vender.volley;

public interface x {

    void a(Object response);
}
