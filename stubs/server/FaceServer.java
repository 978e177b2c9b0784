// Stand-in for FaceMagic's server and the face service it calls (neither can be had here): run from the project's root
// with `java stubs/server/FaceServer.java [port [data folder]]`. It serves data/update.txt, the template list and images
// under data/FaceMagic/, and computes face boxes, attributes and merges from the images it is sent:
// a one-colour image has no face, a wide one (width >= 1.5 x height) two, the centre squares of its
// halves, any other one its centre square.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a local HTTP server whose one handler routes each request by path. The update text, the
 * template list and the template images are sent back as files. Detection and merging read
 * form-posted base64 images instead. Every route reads the static DATA folder, which main may
 * replace before the server starts. Detection and merging both use faces, which places boxes only
 * by image shape, and stats, which turns pixel brightness and colour into the reported attributes.
 * An exception in any route is turned into a 400 reply whose JSON body carries an error_message.
 */
public class FaceServer {
    /**
     * This is a relative path, so it resolves against the working directory.
     */
    static File DATA = new File("stubs/server/data");

    public static void main(String[] args) throws IOException {
        // A first argument that is not a number throws NumberFormatException before anything is
        // bound.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        if (args.length > 1) {
            DATA = new File(args[1]);
        }
        // The server binds only the loopback address, so other machines cannot reach it. A backlog
        // of 0 leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context at the root catches every path, and handle does its own routing. No executor
        // is set, so requests run one at a time on the server's own thread.
        server.createContext("/", FaceServer::handle);
        server.start();
        System.out.println("FaceServer on port " + port + ", data in " + DATA);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/update")) {
                reply(exchange, 200, "text/plain", Files.readAllBytes(new File(DATA, "update.txt").toPath()));
            } else if (path.equals("/dataset")) {
                reply(exchange, 200, "text/plain", dataset().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/FaceMagic/") && !path.contains("..")) {
                File file = new File(DATA, path);
                if (!file.isFile()) {
                    throw new IllegalArgumentException("No such image: " + path);
                }
                // The reply is labelled image/jpeg whatever the file's real format.
                reply(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
            } else if (path.equals("/facepp/v3/detect")) {
                Map<String, String> form = form(exchange);
                // Attributes are computed when return_attributes is present at all, whatever its
                // value.
                reply(exchange, 200, "application/json", detect(image(form, "image_base64"),
                        form.containsKey("return_attributes")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/imagepp/v1/mergeface")) {
                Map<String, String> form = form(exchange);
                // When template_rectangle is absent, merge finds the template's face itself.
                String result = merge(image(form, "template_base64"), image(form, "merge_base64"),
                        form.get("template_rectangle"));
                // The result is base64, which holds no quote or backslash, so it goes into the
                // JSON string unescaped.
                reply(exchange, 200, "application/json",
                        ("{\"result\":\"" + result + "\"}").getBytes(StandardCharsets.UTF_8));
            } else {
                throw new IllegalArgumentException("Unknown request: " + path);
            }
        } catch (Exception e) {
            // String.valueOf turns a null message into the text null. Backslashes are doubled
            // before quotes are escaped, so the backslashes added for quotes are not doubled
            // again.
            String message = String.valueOf(e.getMessage()).replace("\\", "\\\\").replace("\"", "\\\"");
            reply(exchange, 400, "application/json",
                    ("{\"error_message\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length is the byte count of the body. Closing the response stream in the try block
        // ends the exchange.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One "folder:name1,name2" line a template folder, names sorted. */
    static String dataset() {
        // If DATA/FaceMagic is missing, listFiles gives null and Arrays.sort throws, so handle
        // answers 400. For example, folders a holding y.jpg and x.jpg, and b holding z.jpg, give
        // "a:x.jpg,y.jpg\nb:z.jpg".
        StringBuilder lines = new StringBuilder();
        File[] folders = new File(DATA, "FaceMagic").listFiles(File::isDirectory);
        Arrays.sort(folders);
        for (File folder : folders) {
            String[] names = folder.list();
            Arrays.sort(names);
            // A newline goes only between lines, so there is none at the end. An empty folder
            // gives "name:".
            lines.append(lines.length() == 0 ? "" : "\n").append(folder.getName()).append(':')
                    .append(String.join(",", names));
        }
        return lines.toString();
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 drops pairs with no '=' or an empty key. A repeated key keeps its last value.
            // Only values are URL-decoded, not keys.
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static BufferedImage image(Map<String, String> form, String field) throws IOException {
        if (!form.containsKey(field)) {
            throw new IllegalArgumentException("MISSING_ARGUMENTS: " + field);
        }
        // The MIME decoder ignores characters outside the base64 alphabet, such as line breaks.
        // ImageIO.read gives null for bytes that no installed reader recognises.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(form.get(field))));
        if (image == null) {
            throw new IllegalArgumentException("IMAGE_ERROR_UNSUPPORTED_FORMAT: " + field);
        }
        return image;
    }

    /** Face boxes as {top, left, width, height}. */
    static List<int[]> faces(BufferedImage image) {
        List<int[]> faces = new ArrayList<>();
        int w = image.getWidth(), h = image.getHeight();
        // A brightness standard deviation below 1 over the whole image counts as one colour, and
        // so as no face.
        if (stats(image, new int[]{0, 0, w, h})[1] < 1) {
            return faces;
        }
        // w*2 >= h*3 tests width >= 1.5 x height in integers. A 300x200 image gives two boxes of
        // side 150: {25,0,150,150} and {25,150,150,150}. A 200x300 image gives one box,
        // {50,0,200,200}.
        int parts = w * 2 >= h * 3 ? 2 : 1;
        int partWidth = w / parts, side = Math.min(partWidth, h);
        for (int i = 0; i < parts; i++) {
            faces.add(new int[]{(h - side) / 2, i * partWidth + (partWidth - side) / 2, side, side});
        }
        return faces;
    }

    /** Mean and standard deviation of the brightness, and the mean red and blue, inside a box. */
    static double[] stats(BufferedImage image, int[] box) {
        double sum = 0, squares = 0, red = 0, blue = 0;
        int n = 0;
        // y runs over rows from box[0] and x over columns from box[1]. An empty box leaves n at 0,
        // so every result is NaN.
        for (int y = box[0]; y < box[0] + box[3]; y++) {
            for (int x = box[1]; x < box[1] + box[2]; x++) {
                int rgb = image.getRGB(x, y);
                int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
                // Brightness uses the BT.601 luma weights.
                double luma = 0.299 * r + 0.587 * g + 0.114 * b;
                sum += luma;
                squares += luma * luma;
                red += r;
                blue += b;
                n++;
            }
        }
        double mean = sum / n;
        // The variance is the mean of squares minus the squared mean. It is clamped at 0 because
        // rounding can push it slightly negative.
        return new double[]{mean, Math.sqrt(Math.max(0, squares / n - mean * mean)), red / n, blue / n};
    }

    static String detect(BufferedImage image, boolean attributes) {
        List<String> faces = new ArrayList<>();
        for (int[] box : faces(image)) {
            String face = "{\"face_rectangle\":{\"top\":" + box[0] + ",\"left\":" + box[1]
                    + ",\"width\":" + box[2] + ",\"height\":" + box[3] + "}";
            if (attributes) {
                double[] s = stats(image, box);
                // Gender is Female when mean red is at least mean blue.
                String gender = s[2] >= s[3] ? "Female" : "Male";
                // Age runs from 10 to 60 with mean brightness: a mean of 127.5 gives 10 + 25 = 35.
                int age = 10 + (int) (s[0] * 50 / 255);
                // Scores grow with contrast, are capped at 100 and are rounded to one decimal. A
                // deviation of 50 gives 80.0 for both female and male.
                double female = Math.round(Math.min(100, 50 + s[1] * 0.6) * 10) / 10.0;
                double male = Math.round(Math.min(100, 45 + s[1] * 0.7) * 10) / 10.0;
                face += ",\"attributes\":{\"gender\":{\"value\":\"" + gender + "\"},\"age\":{\"value\":" + age
                        + "},\"beauty\":{\"female_score\":" + female + ",\"male_score\":" + male + "}}";
            }
            faces.add(face + "}");
        }
        // An image with no face gives {"faces":[]}.
        return "{\"faces\":[" + String.join(",", faces) + "]}";
    }

    /** Draws the merge image's face into the template's box, half blended, as a base64 JPEG. */
    static String merge(BufferedImage template, BufferedImage merge, String rectangle) throws IOException {
        int[] box;
        if (rectangle != null) {
            // The text is read as top,left,width,height, the order faces uses. A value that is not
            // a number throws NumberFormatException, which handle reports as a 400.
            box = Arrays.stream(rectangle.split(",")).mapToInt(v -> Integer.parseInt(v.trim())).toArray();
        } else {
            List<int[]> faces = faces(template);
            if (faces.isEmpty()) {
                throw new IllegalArgumentException("No face found in the template");
            }
            box = faces.get(0);
        }
        List<int[]> mergeFaces = faces(merge);
        if (mergeFaces.isEmpty()) {
            throw new IllegalArgumentException("No face found in the face image");
        }
        int[] from = mergeFaces.get(0);
        // The template is copied first, so pixels outside the box keep their colours. TYPE_INT_RGB
        // drops any alpha.
        BufferedImage out = new BufferedImage(template.getWidth(), template.getHeight(), BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(template, 0, 0, null);
        for (int y = 0; y < box[3]; y++) {
            for (int x = 0; x < box[2]; x++) {
                int tx = box[1] + x, ty = box[0] + y;
                if (tx < 0 || ty < 0 || tx >= out.getWidth() || ty >= out.getHeight()) {
                    continue;
                }
                int a = out.getRGB(tx, ty);
                // This scales the merge face onto the box by nearest neighbour. With a box width
                // of 100 and a source width of 200, box column 10 reads source column from[1] +
                // 20.
                int b = merge.getRGB(from[1] + x * from[2] / box[2], from[0] + y * from[3] / box[3]);
                // Each channel is averaged by halving both pixels first. The 0x7F7F7F mask clears
                // the bits shifted in from the channel above and from alpha, so no channel sum
                // goes past 0xFF. For example, reds of 200 and 100 give 100 + 50 = 150.
                out.setRGB(tx, ty, ((a >> 1) & 0x7F7F7F) + ((b >> 1) & 0x7F7F7F));
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", jpeg);
        // The basic encoder adds no line breaks, and the JPEG bytes are lossy, so a second merge
        // drifts further from the source pixels.
        return Base64.getEncoder().encodeToString(jpeg.toByteArray());
    }
}
