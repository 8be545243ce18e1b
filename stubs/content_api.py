#!/usr/bin/env python3
"""Stand-in for the association's content API, which cannot be reached from here.

Serves the rubrics commerces, evenements and offres from data/<rubric>.json as ApiPage JSON at
/api/<rubric>?page=N, PAGE_SIZE items a page, with total and total_pages computed; any other
path answers 404. A date in the data is written relative to the day it is served, "J+3 18:00"
being in three days at 18:00 UTC, so that past, upcoming and current events stay so.
Start: python3 stubs/content_api.py [port]   (the port of the app's api_base_url: 8787)
"""
import json
import re
import sys
from datetime import date, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlparse

DATA = Path(__file__).resolve().parent / 'data'
PAGE_SIZE = 3
RELATIVE_DATE = re.compile(r'^J([+-]\d+) (\d\d:\d\d)$')


def resolve_dates(value):
    if isinstance(value, dict):
        return {key: resolve_dates(item) for key, item in value.items()}
    if isinstance(value, list):
        return [resolve_dates(item) for item in value]
    match = RELATIVE_DATE.match(value) if isinstance(value, str) else None
    if match:
        day = date.today() + timedelta(days=int(match.group(1)))
        return f'{day.isoformat()}T{match.group(2)}:00+00:00'
    return value


class ContentApi(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        match = re.fullmatch(r'/api/(\w+)', url.path)
        source = DATA / f'{match.group(1)}.json' if match else None
        if source is None or not source.is_file():
            self.send_error(404, 'Rubrique inconnue')
            return
        items = resolve_dates(json.loads(source.read_text(encoding='utf-8')))
        page = max(1, int(parse_qs(url.query).get('page', ['1'])[0]))
        body = json.dumps({
            'rubrique': match.group(1),
            'page': page,
            'total': len(items),
            'total_pages': max(1, -(-len(items) // PAGE_SIZE)),
            'elements': items[(page - 1) * PAGE_SIZE:page * PAGE_SIZE],
        }, ensure_ascii=False).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8787
    print(f'content API stand-in on http://localhost:{port}/api/', flush=True)
    ThreadingHTTPServer(('127.0.0.1', port), ContentApi).serve_forever()
