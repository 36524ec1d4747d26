#!/usr/bin/env python3
"""Stand-in for the mower on the serial line: a plain device double, not the mower itself.

It opens a pseudo-terminal and links its slave under /dev (default /dev/ttyUSB90, a name that
the terminal lists as a serial port), then reads what the terminal writes. Each well-formed
frame, 02 cmd len data crc 03, is answered with 02, cmd with bit 0 set, len, the same data,
the CRC over those, 03. Other bytes, such as the test string written at Open port, are
skipped. One line is printed for each frame or run of bytes received and each frame sent.
The link is removed when it ends (Ctrl-C or SIGTERM). Run it as root:
    python3 stubs/mower.py [/dev/ttyUSB90]
"""
import os
import signal
import sys
import tty


def crc8(data):
    """CRC-8 over command, length and data: least significant bit first, 0x18 fed back, from 0."""
    crc = 0
    for byte in data:
        for _ in range(8):
            feedback = (crc ^ byte) & 0x01
            if feedback:
                crc ^= 0x18
            crc >>= 1
            if feedback:
                crc |= 0x80
            byte >>= 1
    return crc


def hexline(data):
    return " ".join("%02X" % b for b in data)


def answer(master, buf):
    """Answers the frames in buf and skips other bytes; returns the start of a frame not yet whole."""
    while buf:
        if buf[0] == 0x02 and (len(buf) < 3 or len(buf) < buf[2] + 5):
            return buf
        size = buf[2] + 5 if buf[0] == 0x02 else 0
        frame = buf[:size]
        if size and frame[-1] == 0x03 and crc8(frame[1:-2]) == frame[-2]:
            print("received frame:", hexline(frame), flush=True)
            body = bytes([frame[1] | 0x01]) + frame[2:-2]
            reply = b"\x02" + body + bytes([crc8(body), 0x03])
            os.write(master, reply)
            print("sent frame:", hexline(reply), flush=True)
            buf = buf[size:]
        else:
            end = buf.find(b"\x02", 1)
            end = len(buf) if end < 0 else end
            print("received bytes:", hexline(buf[:end]), flush=True)
            buf = buf[end:]
    return buf


def main():
    link = sys.argv[1] if len(sys.argv) > 1 else "/dev/ttyUSB90"
    master, slave = os.openpty()
    tty.setraw(slave)
    os.symlink(os.ttyname(slave), link)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    print("mower stand-in on", link, flush=True)
    try:
        buf = b""
        while True:
            buf = answer(master, buf + os.read(master, 1024))
    except KeyboardInterrupt:
        pass
    finally:
        os.remove(link)


if __name__ == "__main__":
    main()
