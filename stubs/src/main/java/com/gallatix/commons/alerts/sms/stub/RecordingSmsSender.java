package com.gallatix.commons.alerts.sms.stub;

import com.gallatix.commons.alerts.sms.SmsSender;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the SMS gateway, which cannot be had: instead of sending a message it records it,
 * logging it and appending one line (time, sender, number, text) to the file named by the system
 * property {@value #FILE_PROPERTY}, default {@value #DEFAULT_FILE} relative to the working
 * directory. Select it with {@code alert.sms.provider.class=com.gallatix.commons.alerts.sms.stub.RecordingSmsSender}.
 */
public class RecordingSmsSender implements SmsSender {
    /** System property naming the file the messages are appended to. */
    public static final String FILE_PROPERTY = "com.gallatix.sms.stub.file";
    /** The file used when the property is not set. */
    public static final String DEFAULT_FILE = "logs/sms.log";

    private static final Logger LOGGER = LoggerFactory.getLogger(RecordingSmsSender.class);

    private final File file = new File(System.getProperty(FILE_PROPERTY, DEFAULT_FILE));

    @Override
    public void setAccount(String accountSid, String authToken) {
        LOGGER.info("SMS stand-in: account {} (no gateway is contacted)", accountSid);
    }

    @Override
    public synchronized void send(String from, String to, String text) throws IOException {
        LOGGER.info("SMS stand-in: from {} to {}: {}", from, to, text);
        File dir = file.getAbsoluteFile().getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                StandardOpenOption.APPEND)) {
            out.write(LocalDateTime.now() + " from " + from + " to " + to + ": " + text + System.lineSeparator());
        }
    }
}
