// Stand-in for the app's backend, which can't be had. Plain JDK HTTP(S) server on 127.0.0.1 that
// answers the calls the app makes: every service URL is
// <base>/service/appservice2016.php?ssiapp=...&what=<what>&... and is routed on "what"; the files
// it hands out (images, videos, course archives) and a few browser pages have their own paths.
package com.pelrodor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static final String SERVICE_PATH = "/service/appservice2016.php";
    private static final String KEYSTORE_PASSWORD = "standin-secret";
    /**
     * Names the key store once made. One certificate per JVM, so every server started in a run
     * (also from other class loaders, as Robolectric's) is trusted by the same store.
     */
    private static final String KEYSTORE_PROPERTY = "pelrodor.server.keystore";

    interface Handler {
        void handle(Call call) throws IOException;
    }

    private final SeedData mData;
    private final File mWorkDir;
    private final ExecutorService mExecutor;
    private final HttpServer mHttp;
    private final HttpsServer mHttps;
    private final Map<String, Handler> mRoutes = new HashMap<>();
    private final CourseHandlers mCourses;
    private final InfoHandlers mInfo;
    private final AccountHandlers mAccounts;

    private StandInServer(int port) throws IOException, GeneralSecurityException {
        mData = new SeedData(findDataDir());
        mWorkDir = Files.createTempDirectory("standin-server").toFile();
        final File workDir = mWorkDir;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteRecursive(workDir)));
        mExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "standin-server");
            thread.setDaemon(true);
            return thread;
        });
        HttpHandler handler = this::serve;

        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.createContext("/", handler);
        mHttp.setExecutor(mExecutor);

        mHttps = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHttps.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        mHttps.createContext("/", handler);
        mHttps.setExecutor(mExecutor);

        mAccounts = new AccountHandlers(this, mData);
        mCourses = new CourseHandlers(this, mData, new File(mWorkDir, "archives"));
        mInfo = new InfoHandlers(this, mData);
        mAccounts.register(mRoutes);
        mCourses.register(mRoutes);
        new LogbookHandlers(mData).register(mRoutes);
        mInfo.register(mRoutes);
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 takes a free port) and a second, HTTPS one on a free
     * port with a certificate this JVM trusts.
     */
    public static StandInServer start(int port) throws IOException {
        try {
            StandInServer server = new StandInServer(port);
            server.mHttp.start();
            server.mHttps.start();
            return server;
        } catch (GeneralSecurityException e) {
            throw new IOException("could not set up HTTPS", e);
        }
    }

    /**
     * "http://127.0.0.1:<port>", the value for the pelrodor.server setting.
     */
    public String getBaseURL() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public int getHttpsPort() {
        return mHttps.getAddress().getPort();
    }

    /**
     * Host part for the card image URLs, to which the app puts "https:" in front.
     */
    String getHttpsHostPart() {
        return "//127.0.0.1:" + getHttpsPort();
    }

    /**
     * Support requests received so far, each as its form fields (plus "received" and, when the
     * request carried a valid token, "master_id").
     */
    public List<Map<String, String>> getSupportMessages() {
        synchronized (mData) {
            return new java.util.ArrayList<>(mData.mSupportMessages);
        }
    }

    /**
     * A member's stored result of one quiz (attempts, passed, bestPercent, ...) as JSON text, or
     * null when none was received.
     */
    public String getQuizResult(String masterId, long courseId, String quizId) {
        synchronized (mData) {
            SeedData.Member member = mData.memberById(masterId);
            com.google.gson.JsonObject result = member == null ? null : member.mQuizResults.get(courseId + "/" + quizId);
            return result == null ? null : result.toString();
        }
    }

    public void stop() {
        mHttp.stop(0);
        mHttps.stop(0);
        mExecutor.shutdownNow();
        deleteRecursive(mWorkDir);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = start(port);
        System.out.println(server.getBaseURL());
        System.out.println("HTTPS on port " + server.getHttpsPort());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------
    // Routing
    // ---------------------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call(this, mData, exchange);
        if (Boolean.getBoolean("pelrodor.server.log")) {
            System.err.println("stand-in server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        }
        try {
            call.body(); // drained in any case, so the connection can be reused
            String path = call.mPath;
            if (path.equals(SERVICE_PATH)) {
                Handler handler = mRoutes.get(call.param("what"));
                if (handler == null) {
                    call.json(404, Call.status(404, "Unknown what: " + call.param("what")));
                } else {
                    synchronized (mData) {
                        handler.handle(call);
                    }
                }
            } else if (path.startsWith("/files/")) {
                serveFile(call, mData.mFilesDir, path.substring("/files/".length()));
            } else if (path.startsWith("/archives/")) {
                serveFile(call, mCourses.archivesDir(), path.substring("/archives/".length()));
            } else if (path.startsWith("/pages/member/")) {
                synchronized (mData) {
                    mAccounts.memberPage(call, path.substring("/pages/member/".length()));
                }
            } else if (path.startsWith("/pages/divecenter/")) {
                mInfo.diveCenterPage(call, path.substring("/pages/divecenter/".length()));
            } else {
                call.notFound();
            }
        } catch (RuntimeException e) {
            System.err.println("stand-in server: " + exchange.getRequestURI() + " failed: " + e);
            e.printStackTrace();
            try {
                call.send(500, "text/plain; charset=utf-8", "Internal error: " + e);
            } catch (IOException | RuntimeException ignored) {
                // the reply was already under way
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Serves a file from inside the folder only.
     */
    private static void serveFile(Call call, File folder, String relativePath) throws IOException {
        File file = new File(folder, relativePath);
        String base = folder.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base) || !file.isFile()) {
            call.notFound();
        } else {
            call.file(file);
        }
    }

    /**
     * Absolute http URL of a file under data/files.
     */
    String fileURL(String relativePath) {
        return getBaseURL() + "/files/" + relativePath;
    }

    /**
     * Absolute URL for a seed value: "/..." is put on this server, anything else is kept.
     */
    String absolute(String url) {
        return url.startsWith("/") ? getBaseURL() + url : url;
    }

    // ---------------------------------------------------------------------------------------
    // Set-up
    // ---------------------------------------------------------------------------------------

    /**
     * The pelrodor.server.data setting, else stubs/server/data under the working folder or under
     * a parent of the folder these classes were loaded from.
     */
    private static File findDataDir() throws IOException {
        String setting = System.getProperty("pelrodor.server.data");
        if (setting != null && !setting.isEmpty()) {
            return new File(setting);
        }
        File relative = new File("stubs/server/data");
        if (relative.isDirectory()) {
            return relative;
        }
        try {
            File dir = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                File candidate = new File(dir, "stubs/server/data");
                if (candidate.isDirectory()) {
                    return candidate;
                }
            }
        } catch (URISyntaxException | RuntimeException e) {
            // no code source to search from
        }
        throw new IOException("stand-in server data not found; set -Dpelrodor.server.data=<path>");
    }

    /**
     * Server side of HTTPS, with the key of the JVM-wide key store.
     */
    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        File keystore;
        synchronized (System.class) {
            keystore = keystore();
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        try {
            store.load(in, KEYSTORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        // Sets the JDK's TLS up now, before a test sandbox puts Conscrypt first among the providers.
        context.createSSLEngine();
        return context;
    }

    /**
     * Key pair made once per JVM with the JDK's keytool; the same file becomes the JVM's trust
     * store, set before any TLS use so the app's HTTPS connections accept the certificate.
     */
    private static File keystore() throws IOException {
        String existing = System.getProperty(KEYSTORE_PROPERTY);
        if (existing != null && new File(existing).isFile()) {
            return new File(existing);
        }
        File dir = Files.createTempDirectory("standin-tls").toFile();
        File keystore = new File(dir, "standin.p12");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        ProcessBuilder builder = new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048",
                "-alias", "standin", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD);
        builder.redirectErrorStream(true);
        Process process = builder.start();
        byte[] output = IOUtils.toByteArray(process.getInputStream());
        try {
            if (process.waitFor() != 0 || !keystore.isFile()) {
                throw new IOException("keytool failed: " + new String(output, "UTF-8"));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while running keytool", e);
        }
        dir.deleteOnExit(); // deleted after the file, as deleteOnExit works in reverse order
        keystore.deleteOnExit();
        System.setProperty("javax.net.ssl.trustStore", keystore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty(KEYSTORE_PROPERTY, keystore.getAbsolutePath());
        return keystore;
    }

    static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
