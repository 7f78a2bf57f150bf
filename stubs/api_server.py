"""Stand-in for the game platform's HTTP API, which can't be had here.

A small working replacement for the calls the SDK makes and no others, with everything held in
memory. Standard library only. Usage: python3 stubs/api_server.py [PORT]  (default 8080); the SDK
is pointed at it with -Dsynedor.api.url=http://127.0.0.1:PORT/v1/.
"""
import json
import re
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from threading import Lock
from urllib.parse import parse_qs, urlsplit

OPS = {
    "$sum": lambda old, new: (old or 0) + new,
    "$max": lambda old, new: new if old is None else max(old, new),
    "$min": lambda old, new: new if old is None else min(old, new),
    "$rep": lambda old, new: new,
}

events = {}    # (namespace, type) -> [event]
stats = {}     # uid -> {name: value}
profiles = {}  # (namespace, uid) -> {"lvl", "aid", "location"}
links = {}     # (network, network token) -> game user id
lock = Lock()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.handle_call()

    def do_POST(self):
        self.handle_call()

    def do_PUT(self):
        self.handle_call()

    def handle_call(self):
        url = urlsplit(self.path)
        query = {k: v[-1] for k, v in parse_qs(url.query).items()}
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length) or b"{}") if self.command != "GET" else query
        except ValueError:
            return self.answer(400, {"error": "body is not JSON"})
        routes = [
            ("POST", r"/v1/games/([^/]+)/analytics/([^/]+)", self.post_event),
            ("POST", r"/v1/stats", self.post_stats),
            ("PUT", r"/v1/games/([^/]+)/users/([^/]+)/location", self.put_location),
            ("PUT", r"/v1/games/([^/]+)/users/([^/]+)", self.put_profile),
            ("GET", r"/v1/games/([^/]+)/users/auth/([^/]+)", self.get_auth),
        ]
        for method, pattern, action in routes:
            match = re.fullmatch(pattern, url.path)
            if match and method == self.command:
                if not body.get("api_key") or not body.get("api_secret"):
                    status, answer, stored = 401, {"error": "api_key and api_secret are required"}, "refused: no key"
                else:
                    with lock:
                        status, answer, stored = action(body.get("data") or {}, query, *match.groups())
                break
        else:
            status, answer, stored = 404, {"error": "no such resource"}, "not found"
        print(self.command, url.path, stored, flush=True)
        self.answer(status, answer)

    def post_event(self, data, query, namespace, kind):
        event = {"data": {k: v for k, v in data.items() if k not in ("uid", "timestamp", "metadata")},
                 "uid": data.get("uid"), "timestamp": data.get("timestamp"), "metadata": data.get("metadata")}
        events.setdefault((namespace, kind), []).append(event)
        return 200, {"stored": event}, "kept %s event %s" % (kind, json.dumps(event))

    def post_stats(self, data, query):
        updates = []
        for entry in data.get("stats") or []:
            for name, change in entry.items():
                for op, value in change.items():
                    if op not in OPS or not isinstance(value, (int, float)):
                        return 400, {"error": "unknown stat change %s" % json.dumps(change)}, "refused %s" % op
                    updates.append((name, op, value))
        user = stats.setdefault(data.get("uid"), {})
        for name, op, value in updates:
            user[name] = OPS[op](user.get(name), value)
        return 200, user, "stats of %s now %s" % (data.get("uid"), json.dumps(user))

    def put_profile(self, data, query, namespace, uid):
        profile = profiles.setdefault((namespace, uid), {})
        for key in ("lvl", "aid"):
            if key in data:
                profile[key] = data[key]
        return 200, profile, "profile of %s now %s" % (uid, json.dumps(profile))

    def put_location(self, data, query, namespace, uid):
        profile = profiles.setdefault((namespace, uid), {})
        profile["location"] = self.client_address[0]
        return 200, profile, "profile of %s now %s" % (uid, json.dumps(profile))

    def get_auth(self, data, query, namespace, network):
        token = query.get("network_auth_token")
        if not token:
            return 400, {"error": "network_auth_token is required"}, "refused: no token"
        user = links.setdefault((network, token), query.get("game_user_id") or str(uuid.uuid4()))
        answer = {"game_user_id": user, "game_user_token": uuid.uuid4().hex}
        return 200, answer, "%s user linked to %s, token %s" % (network, user, answer["game_user_token"])

    def answer(self, status, payload):
        raw = json.dumps(payload).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def log_message(self, *args):
        pass  # one line per call is printed by handle_call


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print("API stand-in on http://127.0.0.1:%d/v1/" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
