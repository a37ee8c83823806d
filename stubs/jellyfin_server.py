# Stand-in for a Jellyfin media server (a small subset of its HTTP API), for tests and local runs only.
# Usage: python3 stubs/jellyfin_server.py PORT [--data FILE]
# Data: stubs/data/jellyfin.json. GET /__requests lists the requested paths.
import hashlib
import re
import secrets

from stubcommon import StubHandler, arg_parser, hls, load_data, serve

TOKEN_RE = re.compile(r'Token="([^"]*)"')
AUTH_KEY_RE = re.compile(r'(\w+)="([^"]*)"')


def tag(item_id, kind="p"):
    return hashlib.md5((kind + item_id).encode()).hexdigest()[:12]


class Jellyfin(StubHandler):
    @property
    def d(self):
        return self.server.data

    # -- auth ------------------------------------------------------------------------------
    def token(self):
        for h in ("X-Emby-Authorization", "Authorization"):
            m = TOKEN_RE.search(self.headers.get(h) or "")
            if m:
                return m.group(1)
        for h in ("X-Emby-Token", "X-MediaBrowser-Token"):
            if self.headers.get(h):
                return self.headers[h]
        return next((v for k, v in self.query.items() if k.lower() == "api_key" or k.lower() == "apikey"), "")

    def session_user(self):
        with self.server.lock:
            uid = self.server.sessions.get(self.token())
        return next((u for u in self.d["users"] if u["id"] == uid), None)

    def q(self, name, default=""):
        return next((v for k, v in self.query.items() if k.lower() == name.lower()), default)

    def authenticate(self):
        hdr = self.headers.get("X-Emby-Authorization") or self.headers.get("Authorization") or ""
        fields = dict(AUTH_KEY_RE.findall(hdr))
        body = self.json_body()
        if not all(fields.get(k) for k in ("Client", "Device", "DeviceId", "Version")) or body is None:
            return self.send(400, "Missing or invalid MediaBrowser authorization header or body")
        name, pw = str(body.get("Username") or "").strip(), str(body.get("Pw") or "")
        u = next((x for x in self.d["users"] if x["name"].lower() == name.lower() and x["password"] == pw), None)
        if u is None:
            return self.send(401, "Invalid username or password entered.")
        tok = secrets.token_hex(16)
        with self.server.lock:
            self.server.sessions[tok] = u["id"]
        self.send_json({"User": self.user_dto(u), "AccessToken": tok, "ServerId": self.d["server_id"],
                        "SessionInfo": {"Id": secrets.token_hex(16), "UserId": u["id"], "UserName": u["name"],
                                        "Client": fields["Client"], "DeviceName": fields["Device"],
                                        "DeviceId": fields["DeviceId"], "ApplicationVersion": fields["Version"],
                                        "ServerId": self.d["server_id"], "ServerName": self.d["server_name"]}})

    def user_dto(self, u):
        return {"Name": u["name"], "ServerId": self.d["server_id"], "Id": u["id"], "HasPassword": True,
                "Policy": {"IsAdministrator": u["admin"], "EnableLiveTvAccess": True}}

    # -- routing ---------------------------------------------------------------------------
    def route(self, method, path):
        p = [x for x in path.split("/") if x]
        lp = [x.lower() for x in p]
        if method == "POST" and lp == ["users", "authenticatebyname"]:
            return self.authenticate()
        if lp == ["system", "info", "public"]:
            return self.send_json({"ServerName": self.d["server_name"], "Version": self.d["version"],
                                   "Id": self.d["server_id"], "ProductName": "Jellyfin Server",
                                   "LocalAddress": self.base_url(), "StartupWizardCompleted": True})
        if lp and lp[0] in ("tuner.m3u", "tuner.m3u_plus"):
            return self.tuner_playlist(lp[0].endswith("_plus"))
        if len(lp) == 2 and lp[0] == "tuner" and lp[1].endswith(".ts"):
            return self.send_media("ts", "tuner" + lp[1])
        u = self.session_user()
        if u is None:
            return self.send(401, "Unauthorized")
        if method == "POST" and lp == ["sessions", "logout"]:
            with self.server.lock:
                self.server.sessions.pop(self.token(), None)
            return self.send(204)
        if method != "GET":
            return self.send(405, "Method not allowed")
        if lp == ["users", "me"]:
            return self.send_json(self.user_dto(u))
        if len(lp) == 3 and lp[0] == "users" and lp[2] in ("views", "items"):
            target = next((x for x in self.d["users"] if x["id"] == p[1]), None)
            if target is None:
                return self.send(404, "User not found")
            if target is not u and not u["admin"]:
                return self.send(403, "Forbidden")
            return self.views() if lp[2] == "views" else self.items()
        if lp == ["items"]:
            return self.items()
        if lp == ["livetv", "channels"]:
            return self.channels()
        if len(lp) == 3 and lp[0] == "shows" and lp[2] == "episodes":
            return self.episodes(p[1])
        if lp == ["system", "configuration", "livetv"]:
            if not u["admin"]:
                return self.send(403, "User does not have privileges")
            return self.send_json({"TunerHosts": [{"Id": tag("tuner", "h"), "Url": self.base_url() + "/tuner.m3u",
                                                   "Type": "m3u", "FriendlyName": "Lista local",
                                                   "ImportFavoritesOnly": False, "AllowHWTranscoding": False,
                                                   "TunerCount": 0}], "ListingProviders": []})
        if len(lp) in (4, 5) and lp[0] == "items" and lp[2] == "images":
            return self.image(p[1], p[3])
        if len(lp) >= 3 and lp[0] == "videos":
            return self.video(p[1], lp[2:])
        self.send(404, "Not found")

    # -- data views ------------------------------------------------------------------------
    def page(self, items):
        start = int(self.q("StartIndex", "0") or 0)
        limit = self.q("Limit", "")
        sel = items[start:start + int(limit)] if limit else items[start:]
        return {"Items": sel, "TotalRecordCount": len(items), "StartIndex": start}

    def views(self):
        self.send_json({"Items": [{"Name": v["name"], "ServerId": self.d["server_id"], "Id": v["id"],
                                   "Type": "CollectionFolder", "CollectionType": v["type"], "IsFolder": True,
                                   "ImageTags": {"Primary": tag(v["id"])}} for v in self.d["libraries"]],
                        "TotalRecordCount": len(self.d["libraries"]), "StartIndex": 0})

    def channels(self):
        if self.q("UserId") and not any(u["id"] == self.q("UserId") for u in self.d["users"]):
            return self.send(404, "User not found")
        out = []
        for c in sorted(self.d["channels"], key=lambda c: int(c["number"])):
            o = {"Name": c["name"], "ServerId": self.d["server_id"], "Id": c["id"], "ChannelNumber": c["number"],
                 "Number": c["number"], "Type": "TvChannel", "ChannelType": "TV", "MediaType": "Video",
                 "IsFolder": False, "ImageTags": {"Primary": tag(c["id"])} if c.get("logo", True) else {},
                 "Tags": c.get("tags", []), "PrimaryImageAspectRatio": 1.0}
            if c.get("group"):
                o["ChannelGroup"] = c["group"]
            out.append(o)
        self.send_json(self.page(out))

    def item_dto(self, x):
        o = {"Name": x["name"], "ServerId": self.d["server_id"], "Id": x["id"], "Type": x["type"],
             "DateCreated": x.get("created", "2025-01-01T00:00:00.0000000Z"), "Overview": x.get("overview", ""),
             "Genres": x.get("genres", []), "Tags": [], "ImageTags": {"Primary": tag(x["id"])},
             "BackdropImageTags": [], "PrimaryImageAspectRatio": 0.6666666666666666, "ParentId": x.get("parent")}
        if x.get("rating") is not None:
            o["CommunityRating"] = x["rating"]
        if x.get("year"):
            o["ProductionYear"] = x["year"]
            o["PremiereDate"] = "%d-01-01T00:00:00.0000000Z" % x["year"]
        if x["type"] in ("Movie", "Series"):
            o["BackdropImageTags"] = [tag(x["id"], "b")]
        if x["type"] == "Series":
            o["IsFolder"] = True
        else:
            o.update(IsFolder=False, MediaType="Video", RunTimeTicks=54000000000,
                     VideoType="VideoFile", LocationType="FileSystem")
        return o

    def episode_dto(self, e):
        s = next(x for x in self.d["items"] if x["id"] == e["series"])
        season_id = hashlib.md5(("%s:%d" % (s["id"], e["season"])).encode()).hexdigest()
        o = self.item_dto(dict(e, type="Episode", parent=season_id, year=s.get("year"),
                               created=s.get("created"), rating=None, genres=[]))
        o.update(SeriesId=s["id"], SeriesName=s["name"], SeasonId=season_id, SeasonName="Temporada %d" % e["season"],
                 ParentIndexNumber=e["season"], IndexNumber=e["index"], PrimaryImageAspectRatio=1.7777777777777777)
        return o

    def sort(self, rows):
        keys = {"sortname": lambda o: o["Name"].lower(), "name": lambda o: o["Name"].lower(),
                "datecreated": lambda o: o.get("DateCreated", ""), "productionyear": lambda o: o.get("ProductionYear", 0),
                "communityrating": lambda o: o.get("CommunityRating", 0.0), "premieredate": lambda o: o.get("PremiereDate", "")}
        fields = [f.strip().lower() for f in self.q("SortBy").split(",") if f.strip().lower() in keys]
        for f in reversed(fields):
            rows.sort(key=keys[f])
        if fields and self.q("SortOrder").lower().startswith("desc"):
            rows.reverse()
        return rows

    def items(self):
        types = {t.strip().lower() for t in self.q("IncludeItemTypes").split(",") if t.strip()}
        parent, term = self.q("ParentId"), self.q("SearchTerm").lower()
        ids = {i for i in self.q("Ids").split(",") if i}
        rows = [self.item_dto(x) for x in self.d["items"]] + [self.episode_dto(e) for e in self.d["episodes"]]
        series_lib = {x["id"]: x["parent"] for x in self.d["items"] if x["type"] == "Series"}
        recursive = self.q("Recursive").lower() == "true"

        def under(o):
            if not parent or o["ParentId"] == parent:
                return True
            if o["Type"] == "Episode":
                return o["SeriesId"] == parent or (recursive and series_lib.get(o["SeriesId"]) == parent)
            return False

        rows = [o for o in rows if (not types or o["Type"].lower() in types) and under(o)
                and (not term or term in o["Name"].lower()) and (not ids or o["Id"] in ids)]
        self.send_json(self.page(self.sort(rows)))

    def episodes(self, series_id):
        if not any(x["id"] == series_id and x["type"] == "Series" for x in self.d["items"]):
            return self.send(404, "Series not found")
        season = self.q("Season")
        rows = [self.episode_dto(e) for e in self.d["episodes"]  # data-file order unless SortBy is given
                if e["series"] == series_id and (not season or str(e["season"]) == season)]
        self.send_json(self.page(self.sort(rows)))

    # -- media -----------------------------------------------------------------------------
    def known(self, item_id):
        everything = self.d["channels"] + self.d["items"] + self.d["episodes"] + self.d["libraries"]
        return next((x for x in everything if x["id"] == item_id), None)

    def image(self, item_id, kind):
        x = self.known(item_id)
        ok = x is not None and ((kind.lower() == "primary" and x.get("logo", True))
                                or (kind.lower() == "backdrop" and x.get("type") in ("Movie", "Series")))
        if not ok:
            return self.send(404, "Image not found")
        self.send_media("png", item_id + kind)

    def video(self, item_id, rest):
        x = self.known(item_id)
        if x is None or x.get("type") == "Series" or x in self.d["libraries"]:
            return self.send(404, "Item not found")
        if rest == ["master.m3u8"]:
            key = self.token()
            return self.send(200, hls(["hls/%d.ts?api_key=%s" % (i, key) for i in range(2)]),
                             "application/vnd.apple.mpegurl")
        if len(rest) == 2 and rest[0] == "hls" and rest[1].endswith(".ts"):
            return self.send_media("ts", item_id + rest[1])
        if len(rest) == 1 and (rest[0] == "stream" or rest[0].startswith("stream.")):
            return self.send_media(rest[0].partition(".")[2] or "mp4", item_id)
        self.send(404, "Not found")

    def tuner_playlist(self, plus):
        lines = ["#EXTM3U"]
        for i, c in enumerate(self.d["channels"]):
            attrs = 'tvg-id="%s" tvg-name="%s" tvg-chno="%s" ' % (c["id"][-4:], c["name"], c["number"]) if plus else \
                'tvg-name="%s" ' % c["name"]
            lines += ['#EXTINF:-1 %sgroup-title="%s",%s' % (attrs, c["m3u_group"], c["name"]),
                      "%s/tuner/%d.ts" % (self.base_url(), i + 1)]
        self.send(200, "\n".join(lines) + "\n", "audio/x-mpegurl; charset=utf-8")


if __name__ == "__main__":
    a = arg_parser("Jellyfin stand-in server", "jellyfin.json").parse_args()
    serve(Jellyfin, a.port, data=load_data("jellyfin.json", a.data), sessions={})
