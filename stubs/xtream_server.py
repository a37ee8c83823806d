# Stand-in for an Xtream-Codes-style IPTV server, for tests and local runs only.
# Usage: python3 stubs/xtream_server.py PORT [--data FILE]
# Serves /player_api.php, /get.php (M3U with /play/ tokens), /live|movie|series/U/P/ID.EXT,
# /play/TOKEN/ID.EXT, /images/NAME.png and GET /__requests. Data: stubs/data/xtream.json.
import hashlib
import time
from urllib.parse import unquote

from stubcommon import StubHandler, arg_parser, hls, load_data, serve

AUTH_FAIL = {"user_info": {"auth": 0}}


def play_token(user):
    return hashlib.sha256(("play:%s:%s" % (user["username"], user["password"])).encode("utf-8")).hexdigest()[:20]


class Xtream(StubHandler):
    @property
    def d(self):
        return self.server.data

    def user(self, name, pw):
        return next((u for u in self.d["users"] if u["username"] == name and u["password"] == pw), None)

    def url(self, s):
        return (s or "").replace("{base}", self.base_url())

    def abs_url(self, s):
        s = self.url(s)
        return s if not s or s.startswith("http") else self.base_url() + "/" + s.lstrip("/")

    def route(self, method, path):
        if method != "GET":
            return self.send_json({"message": "method not allowed"}, 405)
        parts = path.strip("/").split("/")
        if path == "/player_api.php":
            return self.api()
        if path == "/get.php":
            return self.playlist()
        if parts[0] in ("live", "movie", "series") and len(parts) == 4:
            return self.stream(parts[0], unquote(parts[1]), unquote(parts[2]), parts[3])
        if parts[0] == "play" and len(parts) == 3:
            return self.play(parts[1], parts[2])
        if parts[0] == "images" and len(parts) == 2 and parts[1].endswith(".png"):
            return self.send_media("png", parts[1])
        self.send_json({"message": "not found"}, 404)

    # -- player_api.php ------------------------------------------------------------------
    def api(self):
        q = self.query
        u = self.user(q.get("username", ""), q.get("password", ""))
        action = q.get("action", "")
        if not action:
            return self.send_json(self.login(u) if u else AUTH_FAIL)
        if not u or u["status"] != "Active":
            return self.send_json(AUTH_FAIL, 401)
        cat = q.get("category_id") or None
        handlers = {
            "get_live_categories": lambda: self.d["live_categories"],
            "get_vod_categories": lambda: self.d["vod_categories"],
            "get_series_categories": lambda: self.d["series_categories"],
            "get_live_streams": lambda: self.listing("live_streams", self.live_item, cat),
            "get_vod_streams": lambda: self.listing("vod_streams", self.vod_item, cat),
            "get_series": lambda: self.listing("series", self.series_item, cat),
            "get_series_info": lambda: self.series_info(q.get("series_id", "")),
            "get_vod_info": lambda: self.vod_info(q.get("vod_id", "")),
        }
        self.send_json(handlers[action]() if action in handlers else [])

    def login(self, u):
        host, _, port = self.base_url()[7:].partition(":")
        now = int(time.time())
        return {
            "user_info": {"username": u["username"], "password": u["password"], "message": "",
                          "auth": 1, "status": u["status"], "exp_date": u["exp_date"],
                          "is_trial": u["is_trial"], "active_cons": "0", "created_at": u["created_at"],
                          "max_connections": u["max_connections"], "allowed_output_formats": ["m3u8", "ts"]},
            "server_info": {"url": host, "port": port or "80", "https_port": "", "server_protocol": "http",
                            "rtmp_port": "", "timezone": self.d["server"]["timezone"], "timestamp_now": now,
                            "time_now": time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime(now))},
        }

    def listing(self, key, fmt, cat):
        # num = position in the full list, so it stays stable when a category filter is applied
        return [fmt(x, i + 1) for i, x in enumerate(self.d[key]) if cat is None or x["category_id"] == cat]

    def live_item(self, s, num):
        return {"num": num, "name": s["name"], "stream_type": "live", "stream_id": s["stream_id"],
                "stream_icon": self.url(s["icon"]), "epg_channel_id": s["epg_channel_id"], "added": s["added"],
                "category_id": s["category_id"], "category_ids": [int(s["category_id"])], "custom_sid": "",
                "tv_archive": 0, "direct_source": "", "tv_archive_duration": 0}

    @staticmethod
    def five(r):
        try:
            return round(float(r) / 2, 1)
        except (TypeError, ValueError):
            return 0

    def vod_item(self, v, num):
        return {"num": num, "name": v["name"], "stream_type": "movie", "stream_id": v["stream_id"],
                "stream_icon": self.url(v["icon"]), "rating": v["rating"], "rating_5based": self.five(v["rating"]),
                "added": v["added"], "category_id": v["category_id"], "category_ids": [int(v["category_id"])],
                "container_extension": v["ext"], "custom_sid": "", "direct_source": ""}

    def series_item(self, s, num):
        return {"num": num, "name": s["name"], "series_id": s["series_id"], "cover": self.url(s["cover"]),
                "plot": s["plot"], "cast": s["cast"], "director": s["director"], "genre": s["genre"],
                "releaseDate": s["year"] + "-01-01", "release_date": s["year"] + "-01-01",
                "last_modified": s["last_modified"], "rating": s["rating"], "rating_5based": self.five(s["rating"]),
                "backdrop_path": [self.url(s["backdrop"])] if s["backdrop"] else [], "youtube_trailer": "",
                "episode_run_time": "45", "category_id": s["category_id"], "category_ids": [int(s["category_id"])]}

    def series_info(self, sid):
        s = next((x for x in self.d["series"] if str(x["series_id"]) == sid), None)
        if s is None:
            return {"seasons": [], "info": [], "episodes": []}
        info = self.series_item(s, 0)
        info.pop("num"), info.pop("series_id")
        episodes, seasons = {}, []
        for key, eps in s["episodes"].items():  # keeps the data file's (unsorted) order
            episodes[key] = [{"id": e["id"], "episode_num": e["episode_num"], "title": e["title"],
                              "container_extension": e["ext"], "season": int(key), "custom_sid": "",
                              "added": s["last_modified"], "direct_source": "",
                              "info": {"plot": e["plot"], "movie_image": self.url("{base}/images/ep-%s.png" % e["id"]),
                                       "duration_secs": 2700, "duration": "00:45:00"}} for e in eps]
            seasons.append({"season_number": int(key), "name": "Temporada " + key, "episode_count": len(eps),
                            "cover": info["cover"], "air_date": s["year"] + "-01-01"})
        return {"seasons": seasons, "info": info, "episodes": episodes}

    def vod_info(self, vid):
        v = next((x for x in self.d["vod_streams"] if str(x["stream_id"]) == vid), None)
        if v is None:
            return {"info": [], "movie_data": []}
        h, m, s = (int(p) for p in v["duration"].split(":"))
        return {"info": {"name": v["name"], "movie_image": self.url(v["icon"]), "plot": v["plot"],
                         "description": v["plot"], "director": v["director"], "cast": v["cast"], "actors": v["cast"],
                         "genre": v["genre"], "releasedate": v["year"] + "-06-01", "rating": v["rating"],
                         "backdrop_path": [self.url("{base}/images/fondo-%d.png" % v["stream_id"])],
                         "duration_secs": h * 3600 + m * 60 + s, "duration": v["duration"]},
                "movie_data": {"stream_id": v["stream_id"], "name": v["name"], "added": v["added"],
                               "category_id": v["category_id"], "container_extension": v["ext"],
                               "custom_sid": "", "direct_source": ""}}

    # -- M3U playlist and streams ----------------------------------------------------------
    def playlist(self):
        u = self.user(self.query.get("username", ""), self.query.get("password", ""))
        if not u or u["status"] != "Active":
            return self.send(401, "unauthorized")
        plus = self.query.get("type", "m3u") == "m3u_plus"
        ext = "m3u8" if self.query.get("output", "ts") in ("m3u8", "hls") else "ts"
        cats = {c["category_id"]: c["category_name"] for c in self.d["live_categories"]}
        lines, tok = ["#EXTM3U"], play_token(u)
        for s in self.d["live_streams"]:
            if plus:
                lines.append('#EXTINF:-1 tvg-id="%s" tvg-name="%s" tvg-logo="%s" group-title="%s" stream-id="%d",%s'
                             % (s["epg_channel_id"] or "", s["name"], self.abs_url(s["icon"]), cats.get(s["category_id"], ""),
                                s["stream_id"], s["name"]))
            else:
                lines.append("#EXTINF:-1,%s" % s["name"])
            lines.append("%s/play/%s/%d.%s" % (self.base_url(), tok, s["stream_id"], ext))
        self.send(200, "\n".join(lines) + "\n", "audio/x-mpegurl; charset=utf-8")

    def media(self, file, ok_ids, seed):
        sid, _, ext = file.partition(".")
        if sid not in ok_ids:
            return self.send(404, "no such stream")
        if ext == "m3u8":  # HLS: one segment, served by this same handler as ID.ts?seg=0
            return self.send(200, hls(["%s.ts?seg=0" % sid]), "application/vnd.apple.mpegurl")
        self.send_media(ext or "ts", seed + sid)

    def stream(self, kind, name, pw, file):
        u = self.user(name, pw)
        if not u:
            return self.send(401, "unauthorized")
        if u["status"] != "Active":
            return self.send(403, "account not active")
        if kind == "live":
            ids = {str(s["stream_id"]) for s in self.d["live_streams"]}
        elif kind == "movie":
            ids = {str(v["stream_id"]) for v in self.d["vod_streams"]}
        else:
            ids = {e["id"] for s in self.d["series"] for eps in s["episodes"].values() for e in eps}
        self.media(file, ids, kind)

    def play(self, token, file):
        if not any(play_token(u) == token and u["status"] == "Active" for u in self.d["users"]):
            return self.send(403, "bad token")
        self.media(file, {str(s["stream_id"]) for s in self.d["live_streams"]}, "live")


if __name__ == "__main__":
    a = arg_parser("Xtream-style stand-in server", "xtream.json").parse_args()
    serve(Xtream, a.port, data=load_data("xtream.json", a.data))
