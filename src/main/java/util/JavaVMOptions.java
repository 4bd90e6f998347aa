package util;

import gui.TSCreator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Restarts the Java Virtual Machine with a larger maximum heap size when
 * needed, and provides various other related helper functions for setting up
 * the Java environment the program runs in.
 *
 * <p>
 * JavaVMOptions will also check to see if the program is running in a jar, or
 * not.
 *
 */
public class JavaVMOptions {

    /**
     * is_jar starts true and is cleared in the static block when the code source path ends in
     * neither ".exe" nor ".jar"; an ".exe" also counts as a jar.
     */
    private static boolean is_jar = true;
    private static boolean is_exe = false;
    private static String jar_file = "";
    /**
     * Set at the end of the static initializer, so isJar() can only see it false while that
     * initializer is still running.
     */
    private static boolean is_jar_is_valid = false;

    static {

        Debug.turnOffDebugMessages();

        try {
            // Going through a URI decodes escaped characters such as %20 in the location. On a
            // URISyntaxException jar_file stays "", and since "" ends in neither suffix, is_jar
            // becomes false.
            jar_file = (new File(JavaVMOptions.class.getProtectionDomain().getCodeSource().getLocation().toURI())).getAbsolutePath();
        } catch (URISyntaxException e) {
        }

        // ".exe" is tested first. is_exe marks a launcher run that is still treated as a jar.
        if (jar_file.endsWith(".exe")) {
            is_jar = true;
            is_exe = true;
        } else if (!jar_file.endsWith(".jar")) {
            is_jar = false;
        }

        is_jar_is_valid = true;


        // register the program's own URL protocol handlers
        if (System.getProperty("java.protocol.handler.pkgs") != "util.protocols") {
            // The jar relaunch in start() passes the same value with -D, so the child VM has it
            // from startup.
            System.setProperty("java.protocol.handler.pkgs", "util.protocols");
        }

        // These run once, when the class is initialized, so both library paths are added before
        // start() is called. The JOGL entries come before the LWJGL ones.
        addOpenGLSupport();
        addLWJGLSupport();
    }

    /**
     * Ensure that the Java Virtual Machine's maximum heap size is large enough
     * for the purposes of this program.
     *
     * In order to alter the heap size, the entire Java Virtual Machine needs to
     * be reloaded since there is no way to change the maximum heap size
     * programatically at runtime.
     *
     * @param max_memory This should be passed in as a String that ends in the
     * M character, such as 512M to specify 512 megabytes.
     * @param args This should be the command line arguments that are to be
     * passed to the program.
     * @param alreadySpawned True if a JVM instance already called this method and started a new JVM.
     */
    public static void start(String max_memory, String[] args, Boolean alreadySpawned)
            throws java.io.IOException {
        Debug.print("Classpath is " + System.getProperty("java.class.path"));
        // Apply Batik bug workaround if we need to
        if (System.getProperty("java.vm.version").startsWith("1.5")) {
            Debug.print("Detected Java 1.5, applying -Dapple.awt.graphics.UseQuartz=false workaround for Batik bug 47917");
            System.setProperty("apple.awt.graphics.UseQuartz", "false");
        }
        Debug.print("Beginning procedure to restart Java VM with " + max_memory + " maximum memory size.");

        boolean first_start = true;
        boolean enough_mem_already = false;

        // a restarted VM carries this argument
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-JavaVMOptions.realstart")) {
                Debug.print("Found -JavaVMOptions.realstart argument: this is the second time starting");
                first_start = false;
            }
        }
        // Spawn a new JVM unless enough heap is already available or a JVM was spawned already
        if (!(Runtime.getRuntime().totalMemory() > 1000000000 && Runtime.getRuntime().freeMemory() > 1000000000) && !alreadySpawned) {
            System.out.println("Spawning JVM with max memory second time.");
            Debug.print("Heap size is now " + Runtime.getRuntime().maxMemory() + "."
                    + "Therefore we will spawn a new process with enough heap memory.");
            ArrayList<String> command = new ArrayList<String>();
            // Runtime.exec resolves "java" through the PATH, which need not be the binary of the
            // running VM.
            command.add("java");
            command.add("-Xmx" + max_memory);

            if (!is_jar) {
                // Restart with correct classpath.
                File f = new File(TSCreator.class.getProtectionDomain().getCodeSource().getLocation().getPath());

                String Classpath = "$(CLASSPATH)" + File.pathSeparator
                        + f.getAbsolutePath() + "/../../extlib/batik-1.7/*" + File.pathSeparator
                        + f.getAbsolutePath() + "/../../extlib/batik-1.7/extensions/*" + File.pathSeparator
                        + f.getAbsolutePath() + "/../../extlib/batik-1.7/lib/*" + File.pathSeparator
                        + f.getAbsolutePath() + "/../../build/classes" + File.pathSeparator
                        + f.getAbsolutePath() + "/../../src" + File.pathSeparator
                        + f.getAbsolutePath() + "/../../extlib/vecmath/vecmath-1.3.1.jar" + File.pathSeparator
                        + f.getAbsolutePath() + "/../../extlib/google-gson-2.2.1/gson-2.2.1.jar";

                command.add("-cp");
                command.add(Classpath);
                // The main class follows -cp, and everything added after it reaches the child as
                // program arguments.
                command.add("gui.TSCreator");

                // Prevent infinite spawning.
                command.add("-alreadySpawned");

            } else {
                // The -D option comes before -jar so it applies to the child VM. The marker after
                // the jar name reaches the child as a program argument.
                command.add("-Djava.protocol.handler.pkgs=util.protocols");
                command.add("-jar");
                command.add(jar_file);
                command.add("-JavaVMOptions.realstart");

                // Prevent infinite spawning.
                command.add("-alreadySpawned");
            }
            for (int i = 0; i < args.length; i++) {
                command.add(args[i]);
            }

            String[] command_array = new String[command.size()];
            command.toArray(command_array);

            Debug.print("Running command array: " + command.toString());
            // The array form passes each element as one argument with no shell splitting, so paths
            // that contain spaces stay intact.
            Process p = Runtime.getRuntime().exec(command_array);
            // Both pipes run at once, so the child's stdout and stderr are copied as they come.
            StreamPipe out = new StreamPipe(p.getInputStream(), System.out);
            StreamPipe err = new StreamPipe(p.getErrorStream(), System.err);
            out.start();
            err.start();
            try {
                out.join();
                err.join();
                // This VM exits with the child's exit code, so start() does not return after a
                // spawn. An interrupt while waiting exits with 1.
                System.exit(p.waitFor());
            } catch (InterruptedException e) {
                System.exit(1);
            }
        } else {
            // Reached when the heap is already large enough or a spawn has already happened.
            first_start = false;
            enough_mem_already = true;
        }


        if (first_start) {
            System.setProperty("java.awt.headless", "true");
        }

        if (first_start) {
            Debug.print("First time starting, heap size is " + Runtime.getRuntime().maxMemory());
            Debug.print("jarFile is: " + jar_file);
            // if the program is being run from a jar
            if (is_jar && !is_exe) {
                is_jar = true;

                Debug.print("The program is running from a jar, commencing restart of Java VM.");

                ArrayList<String> command = new ArrayList<String>();
                command.add("java");
                command.add("-Xmx" + max_memory);
                command.add("-Djava.protocol.handler.pkgs=util.protocols");
                command.add("-jar");
                command.add(jar_file);
                command.add("-JavaVMOptions.realstart");
                for (int i = 0; i < args.length; i++) {
                    command.add(args[i]);
                }

                String[] command_array = new String[command.size()];
                command.toArray(command_array);

                Debug.print("Running command array: " + command.toString());
                Process p = Runtime.getRuntime().exec(command_array);
                StreamPipe out = new StreamPipe(p.getInputStream(), System.out);
                StreamPipe err = new StreamPipe(p.getErrorStream(), System.err);
                out.start();
                err.start();
                try {
                    out.join();
                    err.join();
                    System.exit(p.waitFor());
                } catch (InterruptedException e) {
                    System.exit(1);
                }

            } else {
                Debug.print("The jarFile string does not end with '.jar', returning from start.");
                return;
            }
        } else if (enough_mem_already) {
            Debug.print("Heap size is " + Runtime.getRuntime().maxMemory());
            System.out.println("Heap size is " + Runtime.getRuntime().maxMemory());
        } else {
            Debug.print("Second time starting, heap size is now " + Runtime.getRuntime().maxMemory());
        }
    }

    /**
     * Copies everything read from an input stream to an output stream.
     *
     */
    public static class StreamPipe extends Thread {

        InputStream in;
        OutputStream out;

        public StreamPipe(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        @Override
        public void run() {
            // Small reads, each followed by a flush, make the child's output appear as it is
            // produced rather than in large blocks.
            final int BYTES_READ_AT_A_TIME = 10;
            byte b[] = new byte[BYTES_READ_AT_A_TIME];
            int num_bytes_read = 1;
            try {
                // read() returns -1 at end of stream. It returns 0 never here, because a read into
                // a non-empty buffer blocks until at least one byte arrives.
                while ((num_bytes_read = in.read(b)) > 0) {
                    out.write(b, 0, num_bytes_read);
                    out.flush();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Adds the JOGL library path for the current platform to the class path
     * and library path of the running Java Virtual Machine.
     */
    public static void addOpenGLSupport() {
        String user_dir = System.getProperty("user.dir");
        String osName = System.getProperty("os.name");
        String osArch = System.getProperty("os.arch");


        String classpath = System.getProperty("java.class.path");
        String libPath = System.getProperty("java.library.path");


        // The path is relative to the working directory. For example, 64-bit Linux gives
        // extlib/jogl1.1.1/jogl-1.1.1-linux-amd64/lib.
        String partialJOGLLibraryPath = "extlib/jogl1.1.1/jogl-1.1.1-";

        // An OS matching none of these gets no OS part, for example "jogl-1.1.1-amd64".
        if (osName.toLowerCase().contains("windows")) {
            partialJOGLLibraryPath += "windows-";
        } else if (osName.toLowerCase().contains("linux")) {
            partialJOGLLibraryPath += "linux-";
        } else if (osName.toLowerCase().contains("solaris")) {
            partialJOGLLibraryPath += "solaris-";
        }




        // Any os.arch value that does not contain "amd64" is treated as i586.
        if (osArch.toLowerCase().contains("amd64")) {
            partialJOGLLibraryPath += "amd64";
        } else {
            partialJOGLLibraryPath += "i586";
        }

        // This comes after the architecture step, so on macOS the whole name is replaced with the
        // universal build whatever the architecture.
        if (osName.toLowerCase().contains("mac")) {
            partialJOGLLibraryPath = "extlib/jogl1.1.1/jogl-1.1.1-";
            partialJOGLLibraryPath += "macosx-universal";
        }

        partialJOGLLibraryPath += "/lib";

        File jogl_lib_dir = new File(partialJOGLLibraryPath);

        // The entry is appended at the end, so earlier entries holding libraries of the same name
        // are found first.
        classpath += System.getProperty("path.separator") + partialJOGLLibraryPath;
        libPath += System.getProperty("path.separator") + partialJOGLLibraryPath;

        String[] classPathList = classpath.split(System.getProperty("path.separator"));
        String[] libPathList = libPath.split(System.getProperty("path.separator"));

        // The system class loader does not re-read java.class.path after startup.
        // java.library.path is picked up again only after the cache reset below.
        System.setProperty("java.class.path", classpath);
        System.setProperty("java.library.path", libPath);


        // clear the cached library paths so the new library path is used
        try {
            // Nulling ClassLoader's private static sys_paths makes the next native library load
            // rebuild it from java.library.path. If the field cannot be found or opened, the
            // failure is only logged and loadLibrary keeps the old paths.
            Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
            fieldSysPath.setAccessible(true);
            fieldSysPath.set(null, null);
        } catch (Exception ex) {
            Debug.printStackTrace();
        }
    }

    /**
     * Adds the LWJGL jar and native library paths for the current platform to
     * the class path and library path of the running Java Virtual Machine.
     */
    public static void addLWJGLSupport() {
        String user_dir = System.getProperty("user.dir");
        String osName = System.getProperty("os.name");


        String classpath = System.getProperty("java.class.path");
        String libPath = System.getProperty("java.library.path");
        String fileSeparator = System.getProperty("file.separator");

        // This path uses file.separator. On Windows, for example, it gives
        // extlib\lwjgl-2.7.1\native\windows for natives and extlib\lwjgl-2.7.1\jars for jars.
        String partialLWJGLLibraryPath = "extlib" + fileSeparator + "lwjgl-2.7.1" + fileSeparator;

        String partialLWJGLJarPath = partialLWJGLLibraryPath + "jars";
        partialLWJGLLibraryPath += "native" + fileSeparator;

        // An unmatched OS leaves the native path ending in "native" plus a separator.
        if (osName.toLowerCase().contains("windows")) {
            partialLWJGLLibraryPath += "windows";
        } else if (osName.toLowerCase().contains("linux")) {
            partialLWJGLLibraryPath += "linux";
        } else if (osName.toLowerCase().contains("solaris")) {
            partialLWJGLLibraryPath += "solaris";
        } else if (osName.toLowerCase().contains("mac")) {
            partialLWJGLLibraryPath += "macosx";
        }


        classpath += System.getProperty("path.separator") + partialLWJGLJarPath;
        libPath += System.getProperty("path.separator") + partialLWJGLLibraryPath;

        String[] classPathList = classpath.split(System.getProperty("path.separator"));
        String[] libPathList = libPath.split(System.getProperty("path.separator"));

        // Prints out the new library path
        for (String libPathEntry : libPathList) {
            System.err.println(libPathEntry);
        }

        System.setProperty("java.class.path", classpath);
        System.setProperty("java.library.path", libPath);


        // clear the cached library paths so the new library path is used
        try {
            Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
            fieldSysPath.setAccessible(true);
            fieldSysPath.set(null, null);
        } catch (Exception ex) {
            Debug.printStackTrace();
        }
    }

    /**
     * Returns true if the program is running from a jar file.
     */
    public static boolean isJar() {
        if (!is_jar_is_valid) {
            Debug.print("WARNING: isJar() is being called before is_jar is valid!!");
        }
        return is_jar;
    }

    /**
     * Returns a string containing the jar from which the program is running,
     * in the manner of the fully qualified pathname.
     */
    public static String getJarfile() {
        // Returns "" when the code source location could not be converted to a file path.
        return jar_file;
    }
}
