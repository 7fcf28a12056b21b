// Stand-in for the app's backend (not its code; run as stubs.server.Main):
// the upload servers (the app's and Qiniu's form upload) and the stored files.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import stubs.server.Api.Call;
import stubs.server.Api.Fail;
import stubs.server.Api.Reply;

/**
 * Files: the upload server (phoneUploadV2, batchImageUpload), Qiniu's form upload (POST / on the
 * upload host, token from 025008), its zone query (uc.qbox.me/v2/query) and its status query
 * (api.qiniu.com/status/get/prefop), and
 * GET of every stored file: an upload answers with URLs on the host it came to, a Qiniu key is
 * served on any host (the app builds https://images.example/KEY, https://media.example/KEY...).
 */
public final class Uploads {
    static final String QINIU_AK = "stub-access-key", QINIU_SK = "stub-secret-key";
    /** persistentId -> keys of the processed video and of its cover */
    static final Map<String, String[]> JOBS = new HashMap<>();

    static void register() {
        Api.on("025008", Uploads::qiniuToken);
    }

    public static class Part {
        public String name, filename, type;
        public byte[] data;
    }

    /** The parts of a multipart/form-data body. */
    public static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!m.find()) return parts;
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = header(head, "(?<![a-zA-Z])name=\"([^\"]*)\"");
            p.filename = header(head, "filename=\"([^\"]*)\"");
            p.type = header(head, "(?i)content-type:\\s*([^\\r\\n]+)");
            int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4;
            p.data = Arrays.copyOfRange(body, headEnd + 4, end);
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    static String header(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1).trim() : null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String type(String name, String given) {
        String t = URLConnection.guessContentTypeFromName(name == null ? "" : name);
        return t != null ? t : given != null && !given.isEmpty() ? given : "application/octet-stream";
    }

    /** Stores the file under f/N/name and returns its path. */
    static String save(Part p) {
        String name = p.filename == null || p.filename.isEmpty() ? "file" : p.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "f/" + Store.get().newId("file") + "/" + name;
        Store.get().files.put(path, new Store.Blob(p.data, p.filename, type(p.filename, p.type)));
        return path;
    }

    static User uploader(Map<String, String> query, String token) {
        User u = Store.get().userByToken(query.getOrDefault("tokenId", ""));
        return u != null ? u : Store.get().userByToken(token);
    }

    /** phoneUploadV2: one file ("file" or "file1"); {r, d.attrs: filepath, smallIcon, fileSize...}. */
    static JsonObject single(String host, Map<String, String> query, String token, String contentType, byte[] body) {
        synchronized (Store.get()) {
            if (uploader(query, token) == null) return Api.obj("r", "3", "m", "登录已失效，请重新登录");
            for (Part p : multipart(contentType, body)) {
                if (p.filename == null) continue;
                String url = "http://" + host + "/" + save(p);
                JsonObject attrs = Api.obj("uploadType", "1", "filepath", url, "smallIcon", url, "fileSize", String.valueOf(p.data.length),
                        "filename", p.filename, "fileName", p.filename, "fileCode", "fc" + Store.get().newId("fileCode"));
                return Api.obj("r", "0", "m", "", "d", Api.obj("attrs", attrs, "domains", new JsonObject()));
            }
            return Api.obj("r", "1", "m", "没有上传文件");
        }
    }

    /** batchImageUpload: every file part; d.attrs.filelist of {filePath, smallIcon, fileName}. */
    static JsonObject batch(String host, Map<String, String> query, String token, String contentType, byte[] body) {
        synchronized (Store.get()) {
            if (uploader(query, token) == null) return Api.obj("r", "3", "m", "登录已失效，请重新登录");
            List<JsonObject> list = new ArrayList<>();
            for (Part p : multipart(contentType, body)) {
                if (p.filename == null) continue;
                String url = "http://" + host + "/" + save(p);
                list.add(Api.obj("filePath", url, "smallIcon", url, "fileName", p.filename, "fileSize", String.valueOf(p.data.length)));
            }
            if (list.isEmpty()) return Api.obj("r", "1", "m", "没有上传文件");
            return Api.obj("r", "0", "m", "", "d", Api.obj("attrs", Api.obj("filelist", list), "domains", new JsonObject()));
        }
    }

    // ---- Qiniu ----

    static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    static byte[] hmacSha1(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(QINIU_SK.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    /** 025008: an upload token in Qiniu's form ak:sign:policy; videos get a processing step. */
    static Reply qiniuToken(Call c) throws Exception {
        c.user();
        String bucket = c.str("bucket", "mobile-image");
        JsonObject policy = Api.obj("scope", bucket, "deadline", System.currentTimeMillis() / 1000 + 3600);
        if ("video".equals(c.str("type")) || !c.str("queueName").isEmpty()) {
            policy.addProperty("persistentOps", "avthumb/mp4;vframe/jpg/offset/1");
            if (!c.str("queueName").isEmpty()) policy.addProperty("persistentPipeline", c.str("queueName"));
        }
        String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return Reply.ok().attr("token", QINIU_AK + ":" + b64(hmacSha1(encoded)) + ":" + encoded);
    }

    /** Qiniu's etag of the data: the name a file gets when the upload names no key. */
    static String etag(byte[] data) throws Exception {
        int block = 4 * 1024 * 1024;
        if (data.length <= block) {
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(data);
            byte[] out = new byte[21];
            out[0] = 0x16;
            System.arraycopy(sha, 0, out, 1, 20);
            return b64(out);
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            all.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
        }
        byte[] out = new byte[21];
        out[0] = (byte) 0x96;
        System.arraycopy(MessageDigest.getInstance("SHA-1").digest(all.toByteArray()), 0, out, 1, 20);
        return b64(out);
    }

    /** Qiniu form upload: fields token, key (optional), file; returns {status, json}. */
    static Object[] qiniuUpload(String contentType, byte[] body) throws Exception {
        Map<String, Part> fields = new HashMap<>();
        for (Part p : multipart(contentType, body)) fields.put(p.name, p);
        Part tokenPart = fields.get("token"), file = fields.get("file");
        if (tokenPart == null || file == null) return new Object[]{400, Api.obj("error", "token or file missing")};
        String[] t = new String(tokenPart.data, StandardCharsets.UTF_8).trim().split(":");
        // Only the access key and the signature are checked. The policy's scope is never compared
        // with the bucket or the key of the upload, whereas Qiniu rejects an upload whose key
        // falls outside the scope the token grants.
        if (t.length != 3 || !t[0].equals(QINIU_AK) || !t[1].equals(b64(hmacSha1(t[2])))) {
            return new Object[]{401, Api.obj("error", "bad token")};
        }
        JsonObject policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) return new Object[]{401, Api.obj("error", "expired token")};
        String hash = etag(file.data);
        String key = fields.containsKey("key") ? new String(fields.get("key").data, StandardCharsets.UTF_8) : hash;
        JsonObject reply = Api.obj("key", key, "hash", hash);
        synchronized (Store.get()) {
            Store.get().files.put(key, new Store.Blob(file.data, file.filename, type(file.filename, file.type)));
            // The persistentOps are never run. The job is recorded at once, the uploaded file
            // itself is named as the transcoded video, and a solid 64-pixel square PNG is named as
            // its cover. Qiniu would instead transcode the video and cut a frame into new files.
            if (policy.has("persistentOps")) {
                String id = "z0." + Store.token();
                String cover = key + "-cover.png";
                Store.get().files.put(cover, new Store.Blob(png("333333"), cover, "image/png"));
                JOBS.put(id, new String[]{key, cover});
                reply.addProperty("persistentId", id);
            }
        }
        return new Object[]{200, reply};
    }

    /**
     * uc.qbox.me/v2/query?ak=&bucket=: the zone the Qiniu SDK uploads to when it is not given one
     * (new UploadManager()): the upload host of the stand-in's own environment.
     */
    static JsonObject zone() {
        // These hosts are fixed, and the ak and bucket parameters are not read. The real
        // uc.qbox.me query answers with the upload hosts of the region the bucket belongs to.
        JsonObject up = Api.obj("main", List.of("upload.platform.example"), "backup", new ArrayList<String>());
        return Api.obj("ttl", 86400, "up", Api.obj("acc", up, "src", up, "old_acc", up, "old_src", up));
    }

    /** status/get/prefop?id=: the processed video first, its cover second. */
    static JsonObject prefop(String id) {
        String[] keys;
        synchronized (Store.get()) {
            keys = JOBS.get(id);
        }
        // Every known job is answered as already completed with code 0. Qiniu instead reports a
        // job as waiting or in progress until its processing ends.
        if (keys == null) return Api.obj("id", id, "code", 3, "desc", "The fop is not found");
        List<JsonObject> items = new ArrayList<>();
        items.add(Api.obj("cmd", "avthumb/mp4", "code", 0, "desc", "The fop was completed successfully", "key", keys[0]));
        items.add(Api.obj("cmd", "vframe/jpg/offset/1", "code", 0, "desc", "The fop was completed successfully", "key", keys[1]));
        return Api.obj("id", id, "code", 0, "desc", "The fop was completed successfully", "items", items);
    }

    /** A small solid picture (seed pictures, video covers). */
    public static byte[] png(String rgb) {
        try {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(Integer.parseInt(rgb, 16)));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Store.Blob file(String path) {
        synchronized (Store.get()) {
            return Store.get().files.get(path.startsWith("/") ? path.substring(1) : path);
        }
    }
}
