#!/usr/bin/env python3
"""Stand-in for Google Drive (REST v3), for the cloud backup's runs and tests on this machine.

A small working HTTP server on 127.0.0.1 that keeps in memory the files the app writes to its app-data
folder and returns them, with only the calls the app makes through the Drive client library
(features/settings/backup/platform/DriveSyncClient.kt): list (with `name contains '<text>'` and paging),
create with content and update with content (resumable upload, the client's default; an update comes as
POST with X-HTTP-Method-Override: PATCH), download (alt=media) and delete. The app reaches it through the
Drive root URL setting (SharedPreferences "server", key "drive_root_url"), e.g. http://127.0.0.1:<port>/.
Run: python3 stubs/drive-server/server.py [port] (0 = any free port; the port in use is printed on the
first line of stdout). The access token is not checked.
"""
import gzip
import json
import re
import sys
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

LOCK = threading.Lock()
FILES = {}      # id -> {"meta": {...}, "content": bytes}
UPLOADS = {}    # upload id -> {"file_id": id or None, "meta": {...}}
META_KEYS = ("name", "mimeType", "parents", "appProperties", "modifiedTime")


def resource(file_id):
    return dict(FILES[file_id]["meta"], id=file_id, kind="drive#file")


def save(file_id, meta, content):
    """Creates the file (file_id None) or updates it; metadata keys given replace the stored ones."""
    with LOCK:
        if file_id is None:
            file_id = uuid.uuid4().hex
            FILES[file_id] = {"meta": {"parents": ["appDataFolder"]}, "content": b""}
        stored = FILES[file_id]["meta"]
        for key in META_KEYS:
            if key in meta:
                if key == "appProperties" and stored.get(key):
                    stored[key] = dict(stored[key], **meta[key])
                else:
                    stored[key] = meta[key]
        FILES[file_id]["content"] = content
        return resource(file_id)


def matches(meta, query):
    """The one query form the app sends: name contains '<text>'."""
    if not query:
        return True
    found = re.fullmatch(r"name contains '(.*)'", query.strip())
    if not found:
        raise ValueError("unsupported query: " + query)
    return found.group(1) in meta.get("name", "")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def reply(self, code, body=None, headers=None, raw=None):
        data = raw if raw is not None else (json.dumps(body).encode() if body is not None else b"")
        self.send_response(code)
        for key, value in (headers or {}).items():
            self.send_header(key, value)
        if body is not None:
            self.send_header("Content-Type", "application/json; charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def error(self, code, message):
        self.reply(code, {"error": {"code": code, "message": message, "errors": [{"message": message}]}})

    def read_body(self):
        """The request body, sent whole or in chunks, gzipped or not (the Drive client gzips JSON)."""
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            body = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip(), 16)
                chunk = self.rfile.read(size + 2)[:size]
                if size == 0:
                    break
                body += chunk
        else:
            length = int(self.headers.get("Content-Length") or 0)
            body = self.rfile.read(length) if length else b""
        if self.headers.get("Content-Encoding", "").lower() == "gzip" and body:
            body = gzip.decompress(body)
        return body

    def handle_any(self):
        method = self.headers.get("X-HTTP-Method-Override") or self.command
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        path = url.path
        body = self.read_body()
        try:
            upload = re.fullmatch(r"/upload/drive/v3/files(?:/([^/]+))?", path)
            plain = re.fullmatch(r"/drive/v3/files(?:/([^/]+))?", path)
            if upload:
                return self.upload(upload.group(1), query, body)
            if plain and plain.group(1) is None and method == "GET":
                return self.list_files(query)
            if plain and plain.group(1) is not None:
                file_id = plain.group(1)
                if file_id not in FILES:
                    return self.error(404, "File not found: " + file_id)
                if method == "GET" and query.get("alt") == "media":
                    return self.reply(200, raw=FILES[file_id]["content"],
                                      headers={"Content-Type": FILES[file_id]["meta"].get("mimeType", "text/plain")})
                if method == "DELETE":
                    with LOCK:
                        FILES.pop(file_id, None)
                    return self.reply(204)
            return self.error(404, "Unknown call " + method + " " + path)
        except (ValueError, KeyError) as e:
            return self.error(400, str(e))

    def upload(self, file_id, query, body):
        if file_id is not None and file_id not in FILES:
            return self.error(404, "File not found: " + file_id)
        if "upload_id" in query:
            pending = UPLOADS.pop(query["upload_id"], None)
            if pending is None:
                return self.error(404, "Unknown upload")
            return self.reply(200, save(pending["file_id"], pending["meta"], body))
        if query.get("uploadType") == "resumable":
            upload_id = uuid.uuid4().hex
            UPLOADS[upload_id] = {"file_id": file_id, "meta": json.loads(body or b"{}")}
            host = self.headers.get("Host")
            location = "http://%s%s?uploadType=resumable&upload_id=%s" % (host, urlparse(self.path).path, upload_id)
            return self.reply(200, headers={"Location": location})
        return self.error(400, "Only resumable uploads are served (the Drive client's default)")

    def list_files(self, query):
        if query.get("spaces", "drive") != "appDataFolder":
            return self.error(400, "Only the appDataFolder space is served")
        with LOCK:
            found = [fid for fid, f in FILES.items() if matches(f["meta"], query.get("q"))]
            start = int(query.get("pageToken") or 0)
            size = int(query.get("pageSize") or 100)
            page = [resource(fid) for fid in found[start:start + size]]
        result = {"kind": "drive#fileList", "files": page}
        if start + size < len(found):
            result["nextPageToken"] = str(start + size)
        return self.reply(200, result)

    do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = handle_any


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
