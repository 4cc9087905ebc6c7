/*
 * Stand-in for the serial port device driver (a device, not rebuilt here). It opens the device
 * path as a plain file: what is appended to that file is what the app reads, and what the app
 * writes is appended to it. The line settings are taken and ignored.
 */
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private final InputStream inputStream;
    private final OutputStream outputStream;

    public SerialPort(File device, int baudrate, int flags, int dataBits, int stopBits) throws IOException {
        // Opening for reading first throws when the device is not there, as the driver does.
        inputStream = new FileInputStream(device);
        outputStream = new FileOutputStream(device, true);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }
}
