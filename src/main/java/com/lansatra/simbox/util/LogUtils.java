/*
 * Debug logger driven by one shared Config: dTag checks the switches, picks a tag, builds a body
 * from an optional thread-and-stack head plus the formatted arguments, then sends it to logcat
 * (boxed, whole or line by line) and, if enabled, appends it to a daily file that old files are
 * pruned from. Setters chain on getConfig() and take effect on the next call. Only DEBUG-level
 * output exists here, so the filters matter only when set above Log.DEBUG.
 */
package com.lansatra.simbox.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Configurable debug logger: to logcat and, when switched on, to a daily file.
 */
public class LogUtils {

    /**
     * Lowest logcat priority and the default for both filters, so nothing is filtered out by
     * default.
     */
    public static final int V = Log.VERBOSE;

    private static final Config CONFIG = new Config();

    /**
     * Custom rendering for one argument type, registered through Config.addFormatter and looked up
     * by the argument's exact runtime class.
     */
    public interface IFormatter<T> {
        String format(T t);
    }

    public static Config getConfig() {
        return CONFIG;
    }

    public static void d(Object... contents) {
        dTag(CONFIG.globalTag, contents);
    }

    public static void dTag(String tag, Object... contents) {
        if (!CONFIG.logSwitch) return;
        // A non-empty global tag wins over the passed tag; failing both, the simple name of the
        // first class outside LogUtils on the stack is used, such as "MainActivity".
        String useTag = CONFIG.globalTag != null && !CONFIG.globalTag.isEmpty() ? CONFIG.globalTag
                : tag != null && !tag.isEmpty() ? tag : callerClassName();
        String body = CONFIG.head() + format(contents);
        if (CONFIG.consoleSwitch && Log.DEBUG >= CONFIG.consoleFilter) {
            // The border prefixes every line, head included, with "│ " and wraps the text in
            // corner lines.
            String text = CONFIG.borderSwitch ? "┌────\n│ " + body.replace("\n", "\n│ ") + "\n└────" : body;
            if (CONFIG.singleTagSwitch) {
                Log.d(useTag, text);
            } else {
                // Splitting makes each line its own logcat entry, the border lines included.
                for (String line : text.split("\n")) Log.d(useTag, line);
            }
        }
        if (CONFIG.log2FileSwitch && Log.DEBUG >= CONFIG.fileFilter) {
            // The file gets the body without the border, marked with the D/ level and the tag.
            CONFIG.write("D/" + useTag + ": " + body);
        }
    }

    /**
     * Several arguments are joined by newlines; a null array gives "null", and a null element
     * prints as "null" through StringBuilder.
     */
    private static String format(Object... contents) {
        if (contents == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (Object content : contents) {
            // The length check means an argument that renders as empty at the start adds no
            // newline before the next one.
            if (sb.length() > 0) sb.append(contents.length > 1 ? "\n" : "");
            // Exact class lookup: a formatter registered for a supertype or interface does not
            // apply to subclasses.
            IFormatter formatter = content == null ? null : CONFIG.formatters.get(content.getClass());
            if (formatter != null) {
                sb.append(formatter.format(content));
            } else if (content instanceof Object[]) {
                sb.append(Arrays.deepToString((Object[]) content));
            } else if (content instanceof Throwable) {
                sb.append(Log.getStackTraceString((Throwable) content));
            } else {
                sb.append(content);
            }
        }
        return sb.toString();
    }

    /**
     * Skips frames whose class name starts with LogUtils' name, which also covers nested classes
     * such as LogUtils$Config, stopping at the last frame so the index stays valid. Example:
     * frames [Config.head, dTag, d, MainActivity.onCreate] give index 3.
     */
    private static int callerIndex(StackTraceElement[] stack) {
        int i = 0;
        while (i < stack.length - 1 && stack[i].getClassName().startsWith(LogUtils.class.getName())) i++;
        return i;
    }

    private static String callerClassName() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String name = stack[callerIndex(stack)].getClassName();
        // Keeps what follows the last dot, so a nested caller keeps its $ part, such as
        // "Outer$Inner".
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static class Config {
        private boolean logSwitch = true;
        private boolean consoleSwitch = true;
        private String globalTag;
        private boolean logHeadSwitch = true;
        private boolean log2FileSwitch;
        private String dir;
        /**
         * Starts every file name and is the match used when pruning old files.
         */
        private String filePrefix = "util";
        private boolean borderSwitch = true;
        private boolean singleTagSwitch = true;
        private int consoleFilter = V;
        private int fileFilter = V;
        /**
         * How many frames the head prints, counted from the caller on.
         */
        private int stackDeep = 1;
        /**
         * Frames skipped past the caller before the head starts printing.
         */
        private int stackOffset;
        /**
         * Days a log file is kept; zero or below turns pruning off.
         */
        private int saveDays = -1;
        private final Map<Class, IFormatter> formatters = new HashMap<>();

        public Config setLogSwitch(boolean logSwitch) { this.logSwitch = logSwitch; return this; }
        public Config setConsoleSwitch(boolean consoleSwitch) { this.consoleSwitch = consoleSwitch; return this; }
        public Config setGlobalTag(String globalTag) { this.globalTag = globalTag; return this; }
        public Config setLogHeadSwitch(boolean logHeadSwitch) { this.logHeadSwitch = logHeadSwitch; return this; }
        public Config setLog2FileSwitch(boolean log2FileSwitch) { this.log2FileSwitch = log2FileSwitch; return this; }
        public Config setDir(String dir) { this.dir = dir; return this; }
        /**
         * Null or empty falls back to "util", so file names always have a real prefix.
         */
        public Config setFilePrefix(String filePrefix) { this.filePrefix = filePrefix == null || filePrefix.isEmpty() ? "util" : filePrefix; return this; }
        public Config setBorderSwitch(boolean borderSwitch) { this.borderSwitch = borderSwitch; return this; }
        public Config setSingleTagSwitch(boolean singleTagSwitch) { this.singleTagSwitch = singleTagSwitch; return this; }
        public Config setConsoleFilter(int consoleFilter) { this.consoleFilter = consoleFilter; return this; }
        public Config setFileFilter(int fileFilter) { this.fileFilter = fileFilter; return this; }
        public Config setStackDeep(int stackDeep) { this.stackDeep = stackDeep; return this; }
        public Config setStackOffset(int stackOffset) { this.stackOffset = stackOffset; return this; }
        public Config setSaveDays(int saveDays) { this.saveDays = saveDays; return this; }

        /**
         * Reads T from the interfaces the formatter's class declares directly, so a named or
         * anonymous class implementing IFormatter<Foo> registers under Foo, and
         * IFormatter<List<String>> under List. A lambda carries no such type argument, so nothing
         * is registered; a later formatter for the same class replaces the earlier one.
         */
        public <T> Config addFormatter(IFormatter<T> formatter) {
            for (Type type : formatter.getClass().getGenericInterfaces()) {
                Type arg = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : null;
                if (arg instanceof ParameterizedType) arg = ((ParameterizedType) arg).getRawType();
                if (arg instanceof Class) formatters.put((Class) arg, formatter);
            }
            return this;
        }

        private String head() {
            if (!logHeadSwitch) return "";
            StackTraceElement[] stack = new Throwable().getStackTrace();
            StringBuilder sb = new StringBuilder("Thread: " + Thread.currentThread().getName());
            // Example: caller at index 3, stackOffset 0 and stackDeep 1 print frame 3 only; the
            // min keeps the loop within the stack.
            int first = callerIndex(stack) + stackOffset;
            for (int i = first; i < Math.min(stack.length, first + stackDeep); i++) {
                sb.append("\n").append(stack[i].toString());
            }
            return sb.append("\n").toString();
        }

        /**
         * Synchronized so lines from several threads are written, and old files pruned, one call
         * at a time.
         */
        private synchronized void write(String text) {
            File folder = dir == null || dir.isEmpty()
                    ? new File(Utils.getApp().getCacheDir(), "log") : new File(dir);
            // If the folder cannot be made, the line is dropped without notice.
            if (!folder.exists() && !folder.mkdirs()) return;
            Date now = new Date();
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // One file per prefix and day, named prefix-yyyy-MM-dd.txt, opened in append mode.
            try (FileWriter writer = new FileWriter(new File(folder, filePrefix + "-" + day.format(now) + ".txt"), true)) {
                writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + text + "\n");
            } catch (IOException e) {
                Log.e("LogUtils", "write log failed: " + e.getMessage());
            }
            // Pruning runs after each write, and only when saveDays is positive.
            if (saveDays <= 0) return;
            File[] files = folder.listFiles();
            // Example: saveDays 3 gives a cutoff of now minus 259,200,000 ms; the 24L keeps the
            // whole product in long arithmetic.
            long oldest = now.getTime() - saveDays * 24L * 60 * 60 * 1000;
            for (File file : files == null ? new File[0] : files) {
                // Age is judged by last-modified time, and only files starting with the prefix and
                // a dash are touched, so other files in the folder stay.
                if (file.getName().startsWith(filePrefix + "-") && file.lastModified() < oldest) file.delete();
            }
        }

        @Override
        public String toString() {
            // Lists every setting, for printing the current configuration.
            return "logSwitch: " + logSwitch + "\nconsoleSwitch: " + consoleSwitch + "\ntag: " + globalTag
                    + "\nheadSwitch: " + logHeadSwitch + "\nfileSwitch: " + log2FileSwitch + "\ndir: " + dir
                    + "\nfilePrefix: " + filePrefix + "\nborderSwitch: " + borderSwitch + "\nsingleTagSwitch: "
                    + singleTagSwitch + "\nconsoleFilter: " + consoleFilter + "\nfileFilter: " + fileFilter
                    + "\nstackDeep: " + stackDeep + "\nstackOffset: " + stackOffset + "\nsaveDays: " + saveDays
                    + "\nformatter: " + formatters;
        }
    }
}
