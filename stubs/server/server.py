#!/usr/bin/env python3
"""Stand-in for the attendance centre's HTTP API (the real server is not available).

Serves the two calls the kiosk app makes through Retrofit, plus the logo its profile points at:
  GET  /api/profile?token=TOKEN   business-centre profile for a token
  POST /api/check                 records a check-in/check-out for a staff number
  GET  /logo.png                  placeholder logo
Centres and staff come from data.json next to this script. Each accepted check is appended as one
JSON line to $CHECK_LOG (default: kiosk-checks.log in the system temp dir).
Standard library only. Listens on $HOST:$PORT (default 127.0.0.1:8089).
"""
import datetime
import json
import os
import sys
import tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_FILE = os.path.join(HERE, "data.json")
LOGO_FILE = os.path.join(HERE, "logo.png")
CHECK_LOG = os.environ.get("CHECK_LOG", os.path.join(tempfile.gettempdir(), "kiosk-checks.log"))

ACTIONS = {"CI": "Check-In", "CO": "Check-Out"}


def load_data():
    with open(DATA_FILE, encoding="utf-8") as f:
        data = json.load(f)
    centers = {c["token"]: c for c in data.get("centers", [])}
    staff = {s["number"]: s for s in data.get("staff", [])}
    return centers, staff


def error(message):
    return {"status": "ERROR", "message": message}


def profile(query, centers):
    token = (query.get("token") or [""])[0]
    center = centers.get(token)
    if center is None:
        return error("Token no válido")
    return {
        "status": "OK",
        "token": token,
        "businesscentername": center["businesscentername"],
        "logo": center["logo"],
        "color": center["color"],
    }


def check(body, centers, staff):
    token = str(body.get("token_business_center") or "")
    center = centers.get(token)
    if center is None:
        return error("Token no válido")
    pin = str(body.get("pin_check_number") or "").strip()
    number = pin if pin else str(body.get("qr_data") or "").strip()
    person = staff.get(number)
    if person is None:
        return error("El número %s no está registrado" % number if number
                     else "No se ha recibido ningún número")
    action = str(body.get("pin_action") or "")
    picture = str(body.get("base64_face_check_picture") or "")
    record = {
        "time": datetime.datetime.now().astimezone().isoformat(timespec="seconds"),
        "center": center["businesscentername"],
        "number": number,
        "name": person["name"],
        "action": action,
        "latitude": body.get("check_latitude"),
        "longitude": body.get("check_longitude"),
        "picture": bool(picture) and not picture.endswith("null"),
    }
    with open(CHECK_LOG, "a", encoding="utf-8") as f:
        f.write(json.dumps(record, ensure_ascii=False) + "\n")
    return {"status": "OK",
            "message": "%s registrado para %s" % (ACTIONS.get(action, "Check"), person["name"])}


class Handler(BaseHTTPRequestHandler):
    def send_body(self, code, content_type, payload):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def send_json(self, obj):
        self.send_body(200, "application/json; charset=utf-8",
                       json.dumps(obj, ensure_ascii=False).encode("utf-8"))

    def not_found(self):
        self.send_body(404, "application/json; charset=utf-8",
                       json.dumps(error("No encontrado")).encode("utf-8"))

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == "/api/profile":
            centers, _ = load_data()
            self.send_json(profile(parse_qs(url.query), centers))
        elif url.path == "/logo.png":
            with open(LOGO_FILE, "rb") as f:
                self.send_body(200, "image/png", f.read())
        else:
            self.not_found()

    def do_POST(self):
        if urlsplit(self.path).path != "/api/check":
            self.not_found()
            return
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length).decode("utf-8") or "{}")
        except (ValueError, UnicodeDecodeError):
            body = None
        if not isinstance(body, dict):
            self.send_json(error("Petición no válida"))
            return
        centers, staff = load_data()
        self.send_json(check(body, centers, staff))

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))


def main():
    host = os.environ.get("HOST", "127.0.0.1")
    port = int(os.environ.get("PORT", "8089"))
    server = ThreadingHTTPServer((host, port), Handler)
    sys.stderr.write("listening on http://%s:%d/ (checks -> %s)\n" % (host, port, CHECK_LOG))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
