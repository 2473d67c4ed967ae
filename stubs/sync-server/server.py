#!/usr/bin/env python3
"""Stand-in for the app's own sync server (accounts and sync), for tests on this machine.

A small working HTTP server on 127.0.0.1 that keeps in memory what the app sends and returns it,
with only the endpoints the app calls (see the client code under core/networking and features/user).
The app reaches it through its base URL setting (SharedPreferences "server", key "base_url"), e.g.
http://127.0.0.1:<port>. Run: python3 stubs/sync-server/server.py [port]  (0 = any free port; the
port in use is printed on the first line of stdout). No e-mail is sent: the PINs that a real server
would mail are kept in an outbox that GET /_outbox?email=<address> returns.
Entities travel as the app's Moshi writes them: data-layer entities with camelCase keys (serverId,
syncedAt, updatedAt), the wire models with snake_case keys (server_id, synced_at, updated_at).
"""
import json
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

LOCK = threading.Lock()
USERS = {}        # email -> {"id", "email", "password", "display_name", "referral_code", "orders"}
ACCESS = {}       # access token -> email
REFRESH = {}      # refresh token -> email
PINS = {}         # verify token -> {"email", "pin", "action"}
OUTBOX = {}       # email -> [pins]
DATA = {}         # email -> {kind -> {server_id -> record}}
NEXT_ID = [1]
ACCESS_CODES = {"EARLY"}


class HttpError(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code = code
        self.msg = msg


def now():
    return round(time.time(), 3)


def new_id():
    NEXT_ID[0] += 1
    return NEXT_ID[0]


def snake(item):
    return "updated_at" in item or "server_id" in item or "synced_at" in item


def server_id_of(item):
    return item.get("server_id") if snake(item) else item.get("serverId")


def stamp(item, sid, synced):
    """Gives the item its server id and sync time, under the key style it came with."""
    if snake(item):
        item["server_id"], item["synced_at"] = sid, synced
    else:
        item["serverId"], item["syncedAt"] = sid, synced
    return item


def deleted(item):
    return bool(item.get("is_deleted") or item.get("isDeleted") or item.get("deleted") is True
                or item.get("deleted") == 1)


def updated_at(item):
    return item.get("updated_at", item.get("updatedAt", 0))


def store(email, kind):
    return DATA.setdefault(email, {}).setdefault(kind, {})


def save(email, kind, wrapper, item):
    """Stores a pushed item (inside its wrapper), new or updated, and returns (server id, synced at)."""
    sid = server_id_of(item) or new_id()
    synced = now()
    stamp(item, sid, synced)
    store(email, kind)[sid] = {"wrapper": wrapper, "item": item, "synced_at": synced}
    return sid, synced


def changed(email, kind, after):
    return [r for r in store(email, kind).values() if r["synced_at"] > after]


def pushed(item, sid, synced):
    return {"id": item.get("id"), "serverId": sid, "updatedAt": updated_at(item), "syncedAt": synced}


def get_note(r):
    w = r["wrapper"]
    return {"note": r["item"], "tag_ids": w.get("tag_ids"), "checklist": None,
            "reminders": w.get("reminders"), "board_list": w.get("board_list")}


def items(email, kind, after):
    return [r["item"] for r in changed(email, kind, after)]


def polling(email, after, only=None):
    """Everything changed since `after` (or, with `only`, the records with these server ids)."""
    def pick(kind):
        records = store(email, kind)
        if only is None:
            return changed(email, kind, after)
        return [records[i] for i in (only.get(kind) or []) if i in records]
    return {
        "status": True,
        "tags": [r["item"] for r in pick("tag")],
        "board_lists": {"board_lists": [r["item"] for r in pick("board_list")], "ids": None},
        "notes": {"notes": [get_note(r) for r in pick("note")], "note_ids": None},
        "repeating_tasks": {"tasks": [dict(r["wrapper"], task=r["item"]) for r in pick("repeating_task")],
                            "notes_lookup": None},
        "reminders": {"reminders": [r["wrapper"] for r in pick("reminder")], "note_lookup": None},
        "bookmarks": {"bookmarks": [{"bookmark": r["item"], "tag_ids": r["wrapper"].get("tag_ids")}
                                    for r in pick("bookmark")], "session_note_ids": None},
    }


def polled_ids(email, after):
    def ids(kind):
        return [{"id": sid, "updated_at": r["synced_at"], "deleted": 1 if deleted(r["item"]) else 0}
                for sid, r in store(email, kind).items() if r["synced_at"] > after]
    result = {k + "s": ids(k) for k in ("note", "tag", "bookmark", "reminder", "repeating_task",
                                         "board_list", "checklist", "checklist_item")}
    result["total"] = sum(len(v) for v in result.values())
    return result


def session(email, kind, body):
    access, refresh = secrets.token_hex(16), secrets.token_hex(16)
    ACCESS[access], REFRESH[refresh] = email, email
    user = USERS[email]
    user["fcm_token"] = body.get("fcm_token") or user.get("fcm_token")
    return {"user": {"id": user["id"], "email": email}, "access_token": access, "refresh_token": refresh,
            "access_token_expiry": str(int(time.time()) + 3600), "entitlement": {"tier": 0}, "type": kind}


def make_pin(email, action, device=None):
    token, pin = secrets.token_hex(8), "%06d" % secrets.randbelow(1000000)
    PINS[token] = {"email": email, "pin": pin, "action": action, "device": device}
    OUTBOX.setdefault(email, []).append(pin)
    return {"token": token}


def check_pin(body, action):
    entry = PINS.get(body.get("token"))
    if not entry or entry["pin"] != body.get("pin") or entry["action"] != action:
        raise HttpError(400, "The PIN is not valid")
    del PINS[body["token"]]
    token = secrets.token_hex(8)
    PINS[token] = {"email": entry["email"], "pin": None, "action": action + ":verified", "device": entry["device"]}
    return {"token": token}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")

    def do_PUT(self):
        self.handle_call("PUT")

    def do_DELETE(self):
        self.handle_call("DELETE")

    def handle_call(self, method):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        body = json.loads(raw) if raw.strip() else {}
        try:
            with LOCK:
                result = self.route(method, url.path.rstrip("/"), query, body)
            self.reply(200, result)
        except HttpError as e:
            self.reply(e.code, {"msg": e.msg, "error_msg": e.msg})

    def reply(self, code, payload):
        data = json.dumps(payload).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def bearer(self, table):
        value = self.headers.get("Authorization", "")
        email = table.get(value[7:]) if value.startswith("Bearer ") else None
        if email is None:
            raise HttpError(401, "Not signed in")
        return email

    def route(self, method, path, query, body):
        after = float(query.get("after") or 0)
        # Accounts
        if path in ("/register", "/register/google", "/login", "/login/google") and method == "POST":
            google = path.endswith("/google")
            email = body.get("email") or ""
            # A Google account that the server does not know yet signs up by signing in too (type 1).
            if path.startswith("/register") or (google and email and email not in USERS):
                if email in USERS:
                    raise HttpError(400, "An account with this e-mail already exists")
                USERS[email] = {"id": str(new_id()), "email": email, "display_name": None,
                                "password": None if google else body.get("password"),
                                "referral_code": body.get("referral_code"), "orders": []}
                return session(email, 1, body)
            user = USERS.get(email)
            if user is None or (not google and user["password"] != body.get("password")):
                raise HttpError(400, "Wrong e-mail or password")
            return session(email, 0, body)
        if path == "/refresh":
            email = self.bearer(REFRESH)
            access = secrets.token_hex(16)
            ACCESS[access] = email
            return {"access_token": access}
        if path == "/access_code/verify":
            ok = body.get("code") in ACCESS_CODES
            return {"validated": 1 if ok else 0, "message": None if ok else "This code is not valid"}
        if path == "/password/reset":
            if body.get("email") not in USERS:
                raise HttpError(400, "No account with this e-mail")
            return make_pin(body["email"], "password", self.headers.get("Device"))
        if path == "/password/verify":
            return check_pin(body, "password")
        if path == "/_outbox":
            return {"pins": OUTBOX.get(query.get("email"), [])}
        if path == "/password/update" and method == "POST" and "Authorization" not in self.headers:
            # After a reset the device that verified the PIN sets the new password.
            device = self.headers.get("Device") or body.get("user_id")
            token = next((t for t, e in PINS.items() if e["action"] == "password:verified" and e["device"] == device), None)
            if token is None:
                raise HttpError(400, "The reset has expired")
            entry = PINS.pop(token)
            if body.get("password") != body.get("password_confirm"):
                raise HttpError(400, "The passwords do not match")
            USERS[entry["email"]]["password"] = body.get("password")
            return {"status": 1}

        email = self.bearer(ACCESS)
        user = USERS[email]
        if path == "/logout":
            for table in (ACCESS, REFRESH):
                for token in [t for t, e in table.items() if e == email]:
                    del table[token]
            return {"status": 1}
        if path == "/profile":
            return {"email": email, "display_name": user["display_name"], "fcm_token": user.get("fcm_token"),
                    "referral_code": user["referral_code"], "entitlement": {"tier": 0}}
        if path == "/config":
            return {"entitlement": {"tier": 0}}
        if path == "/password/update":
            current = body.get("current_pass", body.get("currentPass"))
            # The current password, or the token of a PIN verified for the change, proves the user.
            verified = PINS.get(current) or {}
            if verified.get("action") == "change_password:verified" and verified.get("email") == email:
                del PINS[current]
            elif method == "PUT" and user["password"] not in (None, current):
                raise HttpError(400, "The current password is wrong")
            if body.get("password") != body.get("password_confirm", body.get("passwordConfirm")):
                raise HttpError(400, "The passwords do not match")
            user["password"] = body.get("password")
            return {"status": 1}
        if path.startswith("/pin/generate/"):
            return make_pin(email, path.rsplit("/", 1)[1])
        if path.startswith("/pin/verify/"):
            return check_pin(body, path.rsplit("/", 1)[1])
        if path == "/device":
            user["device"] = body
            return {"status": 1}
        if path == "/account/orders":
            if method == "POST":
                user["orders"] = body.get("subs", []) + body.get("inapp", [])
            # Orders can't be checked with the store here, so they add no entitlement.
            return {"purchases": user["orders"], "subscriptions": [], "entitlement": {"tier": 0},
                    "assigned_purchases": user["orders"]}
        # Sync
        if path == "/notes":
            if method == "GET":
                return {"notes": [get_note(r) for r in changed(email, "note", after)], "tags": [],
                        "board_lists": [], "deleted": [], "metadata": {"next": None}}
            notes = []
            for wrapper in body.get("notes", []):
                sid, synced = save(email, "note", wrapper, wrapper["note"])
                notes.append(pushed(wrapper["note"], sid, synced))
            return {"notes": notes}
        if path == "/tags":
            if method == "GET":
                return {"tags": items(email, "tag", after)}
            for tag in body.get("tags", []):
                save(email, "tag", {}, tag)
            return {"tags": body.get("tags", []), "errors": []}
        if path == "/board_lists":
            if method == "GET":
                return {"lists": items(email, "board_list", after), "deleted_ids": []}
            ids = []
            for wrapper in body.get("board_lists", []):
                sid, synced = save(email, "board_list", wrapper, wrapper["board_list"])
                ids.append(pushed(wrapper["board_list"], sid, synced))
            return {"ids": ids}
        if path.startswith("/board_list/") and method == "DELETE":
            sid = int(path.rsplit("/", 1)[1])
            record = store(email, "board_list").get(sid)
            if record is None:
                raise HttpError(404, "No such list")
            record["item"]["is_deleted"], record["synced_at"] = 1, now()
            note_ids = []
            if body.get("delete_items"):
                for nid, r in store(email, "note").items():
                    if (r["wrapper"].get("board_list") or {}).get("id") == sid:
                        r["item"]["isDeleted"], r["synced_at"] = True, now()
                        note_ids.append(nid)
            return {"board_list_id": sid, "note_ids": note_ids, "repeating_task_ids": []}
        if path == "/templates":
            if method == "GET":
                records = store(email, "bookmark")
                return {"tags": [], "items": [{"bookmark": r["item"], "tag_ids": r["wrapper"].get("tag_ids"),
                                               "checklist": None} for r in changed(email, "bookmark", after)],
                        "server_ids": [sid for sid, r in records.items() if deleted(r["item"])]}
            ids = []
            for wrapper in body.get("bookmarks", []):
                sid, synced = save(email, "bookmark", wrapper, wrapper["bookmark"])
                ids.append(pushed(wrapper["bookmark"], sid, synced))
            return {"server_ids": ids}
        if path == "/checklists":
            result = []
            for wrapper in body.get("checklists", []):
                checklist = wrapper["checklist"]
                sid, synced = save(email, "checklist", wrapper, checklist)
                lines = []
                for line in wrapper.get("lines", []):
                    lid, lsynced = save(email, "checklist_item", {}, line)
                    lines.append({"id": line.get("id"), "server_id": lid, "synced_at": lsynced})
                result.append({"id": checklist.get("id"), "server_id": sid, "updated_at": updated_at(checklist),
                               "synced_at": synced, "lines": lines, "deleted_ids": []})
            return {"checklists": result, "pointed_items": []}
        if path == "/repeating_task":
            if method == "GET":
                return {"tasks": [dict(r["wrapper"], task=r["item"]) for r in changed(email, "repeating_task", after)],
                        "tags": [], "lists": [], "ids": list(store(email, "repeating_task"))}
            if method == "DELETE":
                record = store(email, "repeating_task").pop(body.get("id"), None)
                if record is None:
                    raise HttpError(404, "No such task")
                return {"task_id": body["id"], "note_ids": []}
            task = body["task"]
            if body.get("server_id"):
                stamp(task, body["server_id"], 0)
            wrapper = {"tag_ids": body.get("synced_tags"), "notification_times": body.get("reminder"),
                       "checklist": None, "board_list": body.get("board_list")}
            save(email, "repeating_task", wrapper, task)
            return {"task": dict(wrapper, task=task), "tags": body.get("tags"), "board_lists": [],
                    "notes": [], "notes_to_delete": []}
        if path == "/reminders":
            return {"tags": [], "reminders": [r["wrapper"] for r in changed(email, "reminder", after)],
                    "note_lookup": []}
        if path == "/polling":
            return polling(email, after)
        if path == "/full_sync":
            if method == "GET":
                return polled_ids(email, after)
            return polling(email, 0, only={k: body.get(k) for k in ("note", "tag", "bookmark", "reminder",
                                                                      "repeating_task", "board_list")})
        raise HttpError(404, "Unknown endpoint " + method + " " + path)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
