/*
 * Runs shell commands in a child "sh" process, or "su" when isRoot is set. It writes each command
 * line to the shell's stdin, then "exit", and collects stdout and stderr. runCommand is the
 * single-command form and always keeps the output. CommandResult carries the exit code and the
 * captured text. The exit code stays -1 when commands is null or empty, or when any exception
 * occurs before waitFor returns.
 */
package com.norrira.library.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

@SuppressWarnings("unused")
public class ShellUtils {

    public static class CommandResult {
        public CommandResult(int result, String output, String errorOutput) {
            this.exitCode = result;
            this.output = output;
            this.errorOutput = errorOutput;
        }

        public int exitCode;
        public String output;
        public String errorOutput;
    }

    public static CommandResult runCommand(String command, boolean isRoot) {
        return runCommands(new String[]{command}, isRoot, true);
    }

    public static CommandResult runCommands(String[] commands, boolean isRoot, boolean needResultMsg) {

        DataOutputStream os = null;
        Process process = null;
        BufferedReader successReader = null;
        BufferedReader errorReader = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;

        int exitCode = -1;
        // Null or empty input returns -1 and null texts without starting any process.
        if (commands == null || commands.length == 0) {
            return new CommandResult(exitCode, null, null);
        }
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped; each command goes out with a newline and a flush, so
                // the shell reads it as one line.
                if (command != null) {
                    os.write(command.getBytes());
                    os.writeBytes("\n");
                    os.flush();
                }
            }
            // The trailing "exit" ends the shell, so both readers reach end of stream and waitFor
            // can return.
            os.writeBytes("exit\n");
            os.flush();

            // Both pipes are read before waiting for the exit, stderr on its own thread, so a
            // command with more output than a pipe holds cannot block; the text is kept only
            // when asked for.
            successMsg = new StringBuilder();
            errorMsg = new StringBuilder();
            successReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));
            final BufferedReader errorLines = errorReader;
            final StringBuilder errorText = errorMsg;
            Thread errorDrain = new Thread() {
                @Override
                public void run() {
                    try {
                        String s;
                        while ((s = errorLines.readLine()) != null) {
                            // readLine drops the line endings, so multi-line output is joined
                            // without separators: "a\nb" is captured as "ab".
                            errorText.append(s);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            errorDrain.start();
            String s;
            while ((s = successReader.readLine()) != null) {
                successMsg.append(s);
            }
            // Joining before waitFor makes sure errorMsg is complete when the result is built.
            errorDrain.join();
            exitCode = process.waitFor();
            // When the text isn't wanted, both outputs come back null even on success.
            if (!needResultMsg) {
                successMsg = null;
                errorMsg = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after exceptions, so the streams are closed and the
            // process is destroyed before returning.
            IoUtils.closeAll(os, successReader, errorReader);
            if (process != null) {
                process.destroy();
            }
        }

        return new CommandResult(exitCode, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null : errorMsg.toString());
    }
}
