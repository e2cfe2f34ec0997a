/*
 * Stands in for the remote product service (and, through JsonServices, the store service, the
 * system service and the object store) so the goods service can run on this machine.
 * Usage: java -jar stubs.jar DATA_DIR [PORT]   (PORT defaults to 18081; listens on 127.0.0.1)
 */
package stubs;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.hs.productservice.api.kdb.proto.getdetailbyid.ProductServiceApiKdbGetDetailById;
import com.hs.productservice.api.kdb.proto.getdetailbyidlist.ProductServiceApiKdbGetDetailByIdList;
import com.hs.productservice.api.kdb.proto.getsubjectcode.ProductServiceApiKdbSubjectCode;
import com.hs.productservice.api.proto.getcategoryshow.ProductServiceApiCategoryShow;
import com.hs.productservice.api.proto.getdetailbyid.ProductServiceApiGetDetailById;
import com.hs.productservice.api.proto.getdetailbyidlist.ProductServiceApiGetDetailByIdList;
import com.hs.productservice.api.proto.getlistbypage.ProductServiceApiGetListByPage;
import com.hs.productservice.api.proto.getrecommends.ProductServiceApiGetRecommends;
import com.hs.productservice.api.proto.getstockbyid.ProductServiceApiGetStockById;
import com.hs.productservice.api.proto.lockuserstock.ProductServiceApiStockService;
import com.hs.productservice.api.proto.updategoodsviewcount.ProductServiceApiUpdateGoodsViewCount;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the stand-in server: the product service's hszy and kdb goods endpoints (protobuf in,
 * protobuf out) plus the JSON services.
 */
public final class Main {

    static final String HSZY = "/productservice/productapi/hszy/goods/";
    static final String KDB = "/productservice/productapi/kdb/goods/";

    /** One endpoint: parses the protobuf request body and returns the protobuf reply. */
    interface Endpoint {
        Message handle(byte[] body) throws InvalidProtocolBufferException;
    }

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        Path dataDir = Paths.get(args.length > 0 ? args[0] : "data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
        ProductService svc = new ProductService(Catalogue.load(dataDir.resolve("catalogue.json")));

        Map<String, Endpoint> hszy = new HashMap<>();
        hszy.put("getListByPage", b -> svc.getListByPage(ProductServiceApiGetListByPage.GetListByPageRequestDTO.parseFrom(b)));
        hszy.put("getDetailById", b -> svc.getDetailById(ProductServiceApiGetDetailById.GetDetailByIdRequestDTO.parseFrom(b)));
        hszy.put("getDetailByIdList", b -> svc.getDetailByIdList(ProductServiceApiGetDetailByIdList.GetDetailByIdListRequestDTO.parseFrom(b)));
        hszy.put("lockUserStockByList", b -> svc.lockUserStockByList(ProductServiceApiStockService.LockStockByListRequestDto.parseFrom(b)));
        hszy.put("UpdateGoodsViewCount", b -> svc.updateGoodsViewCount(ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO.parseFrom(b)));
        hszy.put("getStockById", b -> svc.getStockById(ProductServiceApiGetStockById.GetStockByIdRequestDTO.parseFrom(b)));
        hszy.put("getCategoryShowListById", b -> svc.getCategoryShowListById(ProductServiceApiCategoryShow.GetCategoryShowListRequestDTO.parseFrom(b)));

        Map<String, Endpoint> kdb = new HashMap<>();
        kdb.put("getDetailById", b -> svc.kdbGetDetailById(ProductServiceApiKdbGetDetailById.GetDetailByIdRequest.parseFrom(b)));
        kdb.put("getDetailByIdList", b -> svc.kdbGetDetailByIdList(ProductServiceApiKdbGetDetailByIdList.GetDetailByIdListRequest.parseFrom(b)));
        kdb.put("lockUserStockByList", b -> svc.lockUserStockByList(ProductServiceApiStockService.LockStockByListRequestDto.parseFrom(b)));
        kdb.put("getStockById", b -> svc.getStockById(ProductServiceApiGetStockById.GetStockByIdRequestDTO.parseFrom(b)));
        kdb.put("getRecommends", b -> svc.getRecommends(ProductServiceApiGetRecommends.GetRecommendsByIdRequest.parseFrom(b)));
        kdb.put("getSubjectCodes", b -> svc.getSubjectCodes(ProductServiceApiKdbSubjectCode.GetSubjectCodeRequest.parseFrom(b)));
        kdb.put("UpdateGoodsViewCount", b -> svc.updateGoodsViewCount(ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO.parseFrom(b)));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(HSZY, ex -> serve(ex, HSZY, hszy));
        server.createContext(KDB, ex -> serve(ex, KDB, kdb));
        // JsonServices also answers "/" (its object store), which the services script polls.
        JsonServices.register(server, dataDir);
        server.start();
        System.out.println("stubs listening on 127.0.0.1:" + port + ", data " + dataDir.toAbsolutePath());
    }

    private static void serve(HttpExchange ex, String prefix, Map<String, Endpoint> endpoints) throws IOException {
        String name = ex.getRequestURI().getPath().substring(prefix.length());
        Endpoint endpoint = endpoints.get(name);
        byte[] body = readBody(ex);
        if (endpoint == null) {
            send(ex, 404, "text/plain", ("no such endpoint: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Message reply;
        try {
            reply = endpoint.handle(body);
        } catch (InvalidProtocolBufferException e) {
            send(ex, 400, "text/plain", ("bad protobuf body: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        System.out.println(ex.getRequestURI().getPath() + " -> "
                + reply.getField(reply.getDescriptorForType().findFieldByName("status")));
        send(ex, 200, "application/x-protobuf", reply.toByteArray());
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
