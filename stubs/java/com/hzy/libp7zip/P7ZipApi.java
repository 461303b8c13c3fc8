// Stand-in for libp7zip's P7ZipApi (com.hzy.libp7zip.P7ZipApi), which runs a 7-Zip command line in
// process. This one splits the line (single or double quotes group an argument and are dropped) and
// runs Debian's 7z (p7zip-full) with those arguments, returning 7-Zip's exit code
// (0 ok, 1 warning, 2 fatal error, 7 command line error, 8 out of memory, 255 stopped).
package com.hzy.libp7zip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class P7ZipApi {
    public static int executeCommand(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder arg = null;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0;
                else arg.append(c);
            } else if (c == '\'' || c == '"') {
                quote = c;
                if (arg == null) arg = new StringBuilder();
            } else if (Character.isWhitespace(c)) {
                if (arg != null) args.add(arg.toString());
                arg = null;
            } else {
                if (arg == null) arg = new StringBuilder();
                arg.append(c);
            }
        }
        if (arg != null) args.add(arg.toString());
        if (args.isEmpty()) return 7;
        args.set(0, "/usr/bin/7z");
        try {
            Process p = new ProcessBuilder(args).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null"))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return p.waitFor();
        } catch (IOException e) {
            return 2;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 255;
        }
    }
}
