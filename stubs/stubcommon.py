# Shared helpers for the stand-in servers in this folder (tests and local runs only).
# Standard library only. Every server binds to 127.0.0.1.
import argparse
import json
import os
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


def load_data(name, path=None):
    with open(path or os.path.join(HERE, "data", name), encoding="utf-8") as f:
        return json.load(f)


def png(name="x", size=8):
    """Tiny valid PNG, one solid colour picked from the name."""
    h = zlib.crc32(name.encode("utf-8"))
    rgb = bytes(((h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF))
    raw = b"".join(b"\x00" + rgb * size for _ in range(size))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def ts_bytes(seed="x", packets=24):
    """A few KB shaped like MPEG-TS packets (sync byte 0x47, 188 bytes each). Not decodable video."""
    fill = (seed.encode("utf-8") or b"x") * 200
    out = bytearray()
    for i in range(packets):
        head = bytes((0x47, (0x40 if i == 0 else 0x00) | 0x01, 0x00, 0x10 | (i & 0x0F)))
        out += head + fill[i:i + 184]
    return bytes(out)


def hls(segment_urls, seconds=2):
    lines = ["#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:%d" % seconds, "#EXT-X-MEDIA-SEQUENCE:0"]
    for u in segment_urls:
        lines += ["#EXTINF:%d.0," % seconds, u]
    return ("\n".join(lines + ["#EXT-X-ENDLIST"]) + "\n").encode("utf-8")


CTYPES = {"ts": "video/mp2t", "m3u8": "application/vnd.apple.mpegurl", "mp4": "video/mp4",
          "mkv": "video/x-matroska", "avi": "video/x-msvideo", "png": "image/png"}


class StubHandler(BaseHTTPRequestHandler):
    """Logs every request path to stderr and to server.requests; GET /__requests lists them,
    DELETE /__requests clears them. Subclasses implement route(method, path)."""
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def _dispatch(self, method):
        u = urlsplit(self.path)
        self.query = {k: v[-1] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        self.head = method == "HEAD"
        n = int(self.headers.get("Content-Length") or 0)
        self.raw_body = self.rfile.read(n) if n > 0 else b""
        if u.path == "/__requests":
            with self.server.lock:
                if method == "DELETE":
                    self.server.requests.clear()
                return self.send_json(list(self.server.requests))
        with self.server.lock:
            self.server.requests.append(self.path)
        sys.stderr.write("%s %s\n" % (method, self.path))
        sys.stderr.flush()
        try:
            self.route("GET" if self.head else method, u.path)
        except (BrokenPipeError, ConnectionResetError):
            pass
        except Exception as e:  # keep the server alive, tell the caller
            sys.stderr.write("error: %r\n" % (e,))
            self.send_json({"message": "internal error: %s" % e}, 500)

    def do_GET(self):
        self._dispatch("GET")

    def do_HEAD(self):
        self._dispatch("HEAD")

    def do_POST(self):
        self._dispatch("POST")

    def do_DELETE(self):
        self._dispatch("DELETE")

    def base_url(self):
        return "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)

    def json_body(self):
        """Parsed JSON object from the request body, or None when it is not one."""
        try:
            v = json.loads(self.raw_body.decode("utf-8") or "null")
        except ValueError:
            return None
        return v if isinstance(v, dict) else None

    def send(self, code, body=b"", ctype="text/plain; charset=utf-8", headers=None):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if not self.head:
            self.wfile.write(body)

    def send_json(self, obj, code=200):
        self.send(code, json.dumps(obj, ensure_ascii=False), "application/json; charset=utf-8")

    def send_media(self, ext, seed):
        ext = ext.lower()
        if ext == "png":
            return self.send(200, png(seed), CTYPES["png"])
        self.send(200, ts_bytes(seed), CTYPES.get(ext, "application/octet-stream"))


def arg_parser(description, data_name):
    p = argparse.ArgumentParser(description=description)
    p.add_argument("port", type=int, help="port on 127.0.0.1 (0 = any free port)")
    p.add_argument("--data", default=None, help="data file (default: stubs/data/%s)" % data_name)
    return p


def serve(handler_cls, port, **attrs):
    srv = ThreadingHTTPServer(("127.0.0.1", port), handler_cls)
    srv.daemon_threads = True
    srv.requests, srv.lock = [], threading.Lock()
    for k, v in attrs.items():
        setattr(srv, k, v)
    print("listening on 127.0.0.1:%d" % srv.server_port, flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        srv.server_close()
