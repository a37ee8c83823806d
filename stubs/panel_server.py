# Stand-in for the device-pairing / configuration panel the app talks to, for tests and local runs only.
# Usage: python3 stubs/panel_server.py PORT --xtream URL --jellyfin URL [--expires-in N] [--interval N] [--data FILE]
# App side:  POST /api/pair/start, POST /api/pair/poll, GET /api/config (Bearer), POST /api/unpair (Bearer)
# Web side:  POST /api/devices/link {code, device_name?, profile?}, POST /api/devices/revoke {device_token|device_id},
#            POST /api/devices/update {device_token|device_id, profile?, device_name?}
# Tests:     GET /__state, GET /__requests. Data: stubs/data/panel.json (profiles of iptv/servers/m3u lists).
import secrets
import time

from stubcommon import StubHandler, arg_parser, load_data, serve

CODE_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"


class Panel(StubHandler):
    @property
    def st(self):
        return self.server

    def route(self, method, path):
        if method == "GET" and path == "/__state":
            return self.state()
        if method == "GET" and path == "/api/config":
            return self.config()
        posts = {"/api/pair/start": self.start, "/api/pair/poll": self.poll, "/api/unpair": self.unpair,
                 "/api/devices/link": self.link, "/api/devices/revoke": self.revoke,
                 "/api/devices/update": self.update}
        if path not in posts:
            return self.send_json({"message": "Ruta no encontrada"}, 404)
        if method != "POST":
            return self.send_json({"message": "Método no permitido"}, 405)
        body = self.json_body()
        if body is None:
            return self.send_json({"message": "Se esperaba un objeto JSON"}, 400)
        with self.st.lock:
            code, obj = posts[path](body)
        self.send_json(obj, code)

    # -- pairing state machine (pending -> linked | expired) ------------------------------
    def expire(self, pair):
        if pair["status"] == "pending" and time.time() >= pair["expires_at"]:
            pair["status"] = "expired"
        return pair["status"]

    def start(self, body):
        if body.get("platform") is None:
            return 400, {"message": "Falta platform"}
        live = {p["code"] for p in self.st.pairs.values() if self.expire(p) == "pending"}
        code = "".join(secrets.choice(CODE_ALPHABET) for _ in range(6))
        while code in live:
            code = "".join(secrets.choice(CODE_ALPHABET) for _ in range(6))
        tok = secrets.token_urlsafe(24)
        self.st.pairs[tok] = {"code": code, "status": "pending", "expires_at": time.time() + self.st.expires_in,
                              "platform": str(body.get("platform")), "app_version": str(body.get("app_version") or ""),
                              "device_token": None}
        return 200, {"code": code, "poll_token": tok, "expires_in": self.st.expires_in, "interval": self.st.interval}

    def poll(self, body):
        pair = self.st.pairs.get(str(body.get("poll_token") or ""))
        if pair is None:
            return 404, {"message": "Código desconocido"}
        status = self.expire(pair)
        if status == "linked":
            dev = self.st.devices[pair["device_token"]]
            if not dev["paired"]:
                return 200, {"status": "expired"}
            return 200, {"status": "linked", "device_token": pair["device_token"], "device_name": dev["name"]}
        return 200, {"status": status}

    def link(self, body):
        code = "".join(ch for ch in str(body.get("code") or "").upper() if ch.isalnum())
        pair = next((p for p in self.st.pairs.values() if p["code"] == code and p["status"] != "expired"), None) \
            or next((p for p in self.st.pairs.values() if p["code"] == code), None)
        if pair is None:
            return 404, {"message": "Código no encontrado"}
        status = self.expire(pair)
        if status == "expired":
            return 410, {"message": "El código ha caducado"}
        if status == "linked":
            return 409, {"message": "El código ya se usó"}
        profile = str(body.get("profile") or self.st.data["default_profile"])
        if profile not in self.st.data["profiles"]:
            return 400, {"message": "Perfil desconocido: " + profile}
        tok = secrets.token_urlsafe(32)
        name = str(body.get("device_name") or self.st.data["default_device_name"])
        self.st.devices[tok] = {"id": "dev-" + secrets.token_hex(4), "name": name, "profile": profile, "paired": True,
                                "platform": pair["platform"], "app_version": pair["app_version"],
                                "linked_at": int(time.time()), "config_fetches": 0, "ended_by": None}
        pair.update(status="linked", device_token=tok)
        return 200, {"ok": True, "device_id": self.st.devices[tok]["id"], "device_name": name, "profile": profile}

    # -- device admin (web side) ------------------------------------------------------------
    def find(self, body):
        tok = str(body.get("device_token") or "")
        if tok in self.st.devices:
            return self.st.devices[tok]
        return next((d for d in self.st.devices.values() if d["id"] == body.get("device_id")), None)

    def revoke(self, body):
        dev = self.find(body)
        if dev is None:
            return 404, {"message": "Dispositivo no encontrado"}
        dev.update(paired=False, ended_by=dev["ended_by"] or "revoked")
        return 200, {"ok": True, "device_id": dev["id"]}

    def update(self, body):
        dev = self.find(body)
        if dev is None:
            return 404, {"message": "Dispositivo no encontrado"}
        if body.get("profile") is not None and body["profile"] not in self.st.data["profiles"]:
            return 400, {"message": "Perfil desconocido: %s" % body["profile"]}
        dev["profile"] = body.get("profile") or dev["profile"]
        dev["name"] = body.get("device_name") or dev["name"]
        return 200, {"ok": True, "device_id": dev["id"], "device_name": dev["name"], "profile": dev["profile"]}

    # -- device side (Bearer token) -------------------------------------------------------
    def device(self):
        auth = self.headers.get("Authorization") or ""
        tok = auth[7:].strip() if auth.lower().startswith("bearer ") else ""
        dev = self.st.devices.get(tok)
        return dev if dev and dev["paired"] else None

    def unpair(self, body):
        dev = self.device()
        if dev is None:
            return 401, {"message": "Dispositivo no vinculado"}
        dev.update(paired=False, ended_by="unpaired")
        return 200, {"ok": True}

    def config(self):
        with self.st.lock:
            dev = self.device()
            if dev:
                dev["config_fetches"] += 1
        if dev is None:
            return self.send_json({"message": "Dispositivo no vinculado o revocado"}, 401)
        prof = self.st.data["profiles"][dev["profile"]]
        subst = {"{xtream}": self.st.xtream.rstrip("/"), "{jellyfin}": self.st.jellyfin.rstrip("/")}

        def fill(s):
            for k, v in subst.items():
                s = s.replace(k, v)
            return s

        iptv = [dict(e, url=fill(e["url"]), alt_urls=[fill(u) for u in e.get("alt_urls", [])]) for e in prof["iptv"]]
        servers = [dict(e, url=fill(e["url"])) for e in prof["servers"]]
        m3u = [dict(e, url=fill(e["url"])) for e in prof.get("m3u", [])]
        self.send_json({"device": {"id": dev["id"], "name": dev["name"]}, "iptv": iptv, "servers": servers,
                        "m3u": m3u, "settings": dict(self.st.data["settings"], profile=dev["profile"])})

    def state(self):
        now = time.time()
        with self.st.lock:
            pairs = [{"code": p["code"], "poll_token": t, "status": self.expire(p),
                      "expires_in": max(0, int(p["expires_at"] - now)), "device_token": p["device_token"]}
                     for t, p in self.st.pairs.items()]
            devices = [dict(d, device_token=t) for t, d in self.st.devices.items()]
        self.send_json({"pairs": pairs, "devices": devices})


if __name__ == "__main__":
    ap = arg_parser("Pairing panel stand-in server", "panel.json")
    ap.add_argument("--xtream", default="http://127.0.0.1:18081", help="base URL of the Xtream stand-in")
    ap.add_argument("--jellyfin", default="http://127.0.0.1:18082", help="base URL of the Jellyfin stand-in")
    ap.add_argument("--expires-in", type=int, default=None, help="pairing code lifetime in seconds")
    ap.add_argument("--interval", type=int, default=None, help="poll interval told to the app")
    a = ap.parse_args()
    data = load_data("panel.json", a.data)
    serve(Panel, a.port, data=data, pairs={}, devices={}, xtream=a.xtream, jellyfin=a.jellyfin,
          expires_in=a.expires_in if a.expires_in is not None else data["expires_in"],
          interval=a.interval if a.interval is not None else data["interval"])
