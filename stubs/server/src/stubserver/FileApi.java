// Stand-in backend for local runs and tests: file uploads, kept in memory and served back at their url.
package stubserver;

import org.json.JSONObject;

class FileApi {

    private final Store store;

    FileApi(StubServer s) {
        store = s.store();
        s.route("POST", "/v1/files", this::upload);
        s.route("GET", "/files/raw/{id}", this::raw);
    }

    /** Multipart upload of one file: {status 0, data {id, url}}. */
    private Resp upload(Req r) throws Exception {
        if (r.user() == null) return Resp.status(403, "登录已过期,请重新登录", null);
        if (r.fileBytes() == null) return Resp.status(1001, "没有收到文件", null);
        Store.StoredFile f = store.addFile(r.fileName(), r.fileType(), r.fileBytes());
        JSONObject out = new JSONObject().put("status", 0).put("message", "上传成功")
                .put("data", new JSONObject().put("id", f.id).put("url", f.url));
        // ui EnterpriseAuditInfoActivity tells an upload answer by this key and reads the id from it
        return Resp.json(out.put("identityImageId", f.id));
    }

    private Resp raw(Req r) {
        Store.StoredFile f = null;
        if (r.param("id").matches("\\d{1,9}")) f = store.file(Integer.parseInt(r.param("id")));
        if (f == null) return Resp.status(404, "文件不存在", null).http(404);
        return Resp.bytes(f.contentType, f.bytes);
    }
}
