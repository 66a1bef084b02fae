/*
 * Starts a game server from stubs/XiYouServer.java in a separate JVM, with the example world
 * overridden by key-value pairs, and learns its port from the first output line. accounts builds
 * JSON that points account1 at that port. Later output lines are collected in requests, and close
 * kills the process.
 */
package com.brilarex.xiyou;

import com.brilarex.xiyou.utils.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Starts the game server stand-in in a JVM of its own, as the README does, on the example world
 * changed at the given keys, and makes the example accounts file point at it.
 */
public class StandIn implements AutoCloseable {
    /**
     * Synchronized because the daemon reader thread adds to it while the test thread may read it.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());// its log
    public final int port;
    private final Process process;

    public StandIn(String... world) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/world.properties"))) {
            properties.load(reader);
        }
        // world holds keys and values in turn, so its length must be even, e.g. ("fatigue", "1").
        for (int i = 0; i < world.length; i += 2) properties.setProperty(world[i], world[i + 1]);
        Path file = Files.createTempFile("world", ".properties");
        try (Writer writer = Files.newBufferedWriter(file)) {
            properties.store(writer, null);
        }
        // Uses the java executable of the running JVM. stderr is merged, so all output is read
        // from one stream.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/XiYouServer.java", "0", file.toString())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // The first output line must carry the port as its first number: "port 41234" gives 41234.
        port = Utils.extractInt(out.readLine());
        Thread log = new Thread(() -> out.lines().forEach(requests::add));
        // A daemon thread, so collecting output never keeps the test JVM running.
        log.setDaemon(true);
        log.start();
    }

    /**
     * The example accounts with the account's values at the given dotted paths set (as JSON).
     */
    public String accounts(String... changes) throws IOException {
        JsonObject accounts = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/accounts.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject account = accounts.getAsJsonObject("account1");
        account.addProperty("serverUrl", "http://localhost:" + port + "/");
        for (int i = 0; i < changes.length; i += 2) {
            String[] path = changes[i].split("\\.");
            JsonObject parent = account;
            for (int j = 0; j < path.length - 1; j++) parent = parent.getAsJsonObject(path[j]);
            // Each change is a dotted path and a JSON value, so text values need their own quotes.
            // ("functionOption.strangeSelect", "2") sets strangeSelect inside functionOption to 2.
            // Every segment but the last must name an existing object.
            parent.add(path[path.length - 1], JsonParser.parseString(changes[i + 1]));
        }
        return accounts.toString();
    }

    /**
     * Starts the app on these accounts and returns what the log view showed, a text a line.
     */
    public String run(int seconds, String... changes) throws IOException {
        List<String> log = new ArrayList<>();
        AppLauncher.launch(accounts(changes), seconds, log::add);
        return String.join("\n", log);
    }

    @Override
    public void close() {
        process.destroy();
    }
}
