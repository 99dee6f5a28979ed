/*
 * Checks the codes BaseObserver passes to onFailure by running a real Retrofit call through RxJava
 * twice. The first call goes to a local port with no listener, and the second goes to a local HTTP
 * server that answers with an error status.
 */
package com.obririx.tools_base.util.net;

import static org.junit.Assert.assertEquals;

import com.obririx.tools_base.bean.BaseEmpty;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class BaseObserverTest {

    interface Api {
        @GET("x")
        Observable<BaseEmpty<Object>> get();
    }

    /**
     * Subscribes and returns the codes seen; RxJava2CallAdapterFactory.create() makes calls
     * synchronous, so the list is complete when subscribe returns.
     */
    private static List<Integer> codeFrom(int port) {
        List<Integer> codes = new ArrayList<>();
        new Retrofit.Builder().baseUrl("http://127.0.0.1:" + port + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(Api.class).get()
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    protected void onSuccees(BaseEmpty<Object> t) {
                        // 0 stands for success and cannot clash with the failure codes the test
                        // expects.
                        codes.add(0);
                    }

                    @Override
                    protected void onFailure(Throwable e, int code) {
                        codes.add(code);
                    }
                });
        return codes;
    }

    @Test
    public void failuresGiveMinusTwoForTheNetworkAndTheStatusForHttp() throws Exception {
        int closedPort;
        // Binding port 0 lets the system pick a free port, and closing the socket at once leaves
        // that port with nobody listening, so the call fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A list of exactly one entry also shows that onSuccees and onFailure were not both
        // called.
        assertEquals(List.of(-2), codeFrom(closedPort));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends no body; the 438 status is outside 2xx, so it reaches onFailure
            // as an HTTP error whose code is that status.
            exchange.sendResponseHeaders(438, -1);
            exchange.close();
        });
        server.start();
        try {
            assertEquals(List.of(438), codeFrom(server.getAddress().getPort()));
        } finally {
            server.stop(0);
        }
    }
}
