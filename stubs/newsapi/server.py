#!/usr/bin/env python3
"""Stand-in for the news API, which can't be had here: a small working server on 127.0.0.1.

It serves the configuration and the articles of data/, filters feeds by thematic, city or search
text, stores contact messages and accounts in memory, checks log-ins and session tokens, and draws
a plain placeholder PNG for each cover and image. Usage: python3 server.py [port] (default 8765).
"""
import hashlib
import json
import os
import secrets
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
CONTACT_FIELDS = ("service", "lastname", "firstname", "mail", "telephone", "message")
messages = []
accounts = {}  # e-mail -> account (with its password and token)


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return f.read()


def png(name, w=120, h=160):
    """A solid rectangle whose colour comes from the name."""
    rgb = hashlib.md5(name.encode()).digest()[:3]
    rows = b"".join(b"\x00" + rgb * w for _ in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xFFFFFFFF)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def public(account):
    return {k: v for k, v in account.items() if k != "password"}


class Handler(BaseHTTPRequestHandler):
    def base(self):
        return "http://%s/" % self.headers.get("Host", "127.0.0.1")

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if isinstance(body, (dict, list)):
            body = json.dumps(body, ensure_ascii=False)
        if isinstance(body, str):
            body = body.replace("{base}", self.base()).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def articles(self):
        return json.loads(load("articles.json"))

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        parts = url.path.strip("/").split("/")
        if url.path == "/config":
            return self.send(200, load("config.json"))
        if url.path == "/feed":
            return self.send(200, json.dumps({"articles": self.feed(q.get("filter", "home"), q.get("values", ""))}, ensure_ascii=False))
        if parts[0] == "article" and len(parts) == 2:
            found = [a for a in self.articles() if a["id"] == parts[1]]
            return self.send(200, json.dumps({"article": found[0]}, ensure_ascii=False)) if found else self.send(404, {"message": "Article introuvable"})
        if url.path == "/user":
            found = [a for a in accounts.values() if a["token"] == q.get("token")]
            return self.send(200, {"user": public(found[0])}) if found else self.send(401, {"message": "Session expirée"})
        if parts[0] in ("covers", "images") and url.path.endswith(".png"):
            return self.send(200, png(url.path), "image/png")
        if parts[0] == "pages":
            return self.send(200, "<html><body><h1>%s</h1></body></html>" % parts[-1], "text/html; charset=utf-8")
        self.send(404, {"message": "Introuvable"})

    def feed(self, filter, values):
        wanted = [v for v in values.split(",") if v]
        articles = self.articles()
        if filter == "home":
            return [a for a in articles if a["home"]]
        if filter == "thematic":
            return [a for a in articles if any(t["slug"] in wanted for t in a["thematics"])]
        if filter == "city":
            return [a for a in articles if any(c in wanted for c in a["cities"])]
        if filter == "search":
            text = values.lower()
            return [a for a in articles if text in a["title"].lower() or text in a["text"].lower()]
        return []

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
        if self.path == "/contact":
            missing = [f for f in CONTACT_FIELDS if not form.get(f)]
            if missing:
                return self.send(400, {"message": "Champ manquant : " + ", ".join(missing)})
            messages.append(form)
            return self.send(200, {"status": "ok", "count": len(messages)})
        if self.path == "/user/create":
            email = form.get("email", "")
            if not email or not form.get("password"):
                return self.send(400, {"message": "Adresse e-mail et mot de passe requis"})
            if email in accounts:
                return self.send(409, {"message": "Cette adresse e-mail est déjà utilisée"})
            accounts[email] = {"email": email, "password": form["password"], "token": secrets.token_hex(16),
                               "lastname": form.get("lastname", ""), "firstname": form.get("firstname", ""),
                               "purchase_token": form.get("purchase_token"), "subscribed": False}
            return self.send(200, {"user": public(accounts[email])})
        if self.path == "/user/login":
            account = accounts.get(form.get("email", ""))
            if account is None or account["password"] != form.get("password"):
                return self.send(401, {"message": "Adresse e-mail ou mot de passe incorrect"})
            return self.send(200, {"user": public(account)})
        self.send(404, {"message": "Introuvable"})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print("news API stand-in on http://127.0.0.1:%d/" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
