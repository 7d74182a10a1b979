#!/usr/bin/env python3
"""Stand-in for the QuadaVo records server, for running and trying the app here.

The app talks to http://health-records.example/app/..., a server that can't be had. This
small server answers the same calls from memory, starting from stubs/seed.json (reloaded at
each start and never written back):

  GET  user/read.php?id=ID                       the health worker's record and villages
  GET  product_catalog/, maya_services/, zscore/read.php       the catalogs
  GET  linelist/, bpdm/, wellness/, anemia/, poshan/, product_sale/read.php?id=ID
                                                 that health worker's records
  POST linelist/create.php, linelist/update.php, anemia/, poshan/, bpdm/, wellness/,
       product_sale/create.php                   the JSON the app queued; the next read returns it

A known call is answered with HTTP 200 and {"statusCode": "200" or "404", "statusMessage": ...}
(the app reads the code from the body; HttpURLConnection would throw on an HTTP 404). An unknown
path gets HTTP 404, a POST body that is not a JSON object HTTP 400. For reads, statusMessage is
JSON text, a string, as the app does new JSONObject(getString("statusMessage")). Values the app
reads with getString are sent as strings, those read with getInt or getDouble as numbers, and
every key the app reads is always present.

Start it (it binds 127.0.0.1 only):
    python3 stubs/records_server.py --port 8099
and start the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8099, so requests
arrive as proxy requests for http://health-records.example/app/... ; plain /app/... paths work too:
    curl 'http://127.0.0.1:8099/app/user/read.php?id=hw01'
"""
import argparse
import base64
import calendar
import datetime
import json
import math
import os
import re
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit


def spec(text):
    """'name:s other:f' -> {"name": "s", "other": "f"}; s = string, f = double, i = int."""
    return dict(item.split(":") for item in text.split())


USER = spec("userid:s userName:s userType:s password:s village:s district:s state:s pincode:s "
            "mobileNumber:s familyIdCounter:s clientIdCounter:s salesIdCounter:s isActive:s")
VILLAGE = spec("villageId:s villageName:s")
SERVICE = spec("serviceId:s serviceFee:s marginPerService:s isActive:s")
PRODUCT = spec("productId:s productName:s companyName:s pricePerUnit:s marginPerUnit:s "
               "isActive:s photo:s")
ZSCORE = spec("month:s gender:s sd3neg:s sd2neg:s sd1neg:s sd0:s sd1pos:s sd2pos:s sd3pos:s")
LINELIST = spec("family_name:s family_id:s household_number:s village_name:s firstname:s "
                "lastname:s age_years:f age_dob:s sex:s phone:s line_listing_date:s client_id:s "
                "hypertensive:s diabetic:s photo:s isActive:i hnid:s weight:f height:i "
                "anemia_case_closure_date:s next_deworming_date:s family_illness:s "
                "smoke_alcohol:s immunization_birth:s medication:s")
ANEMIA = spec("visit_date:s location:s service_fees:f marginOnFees:f weight:f height:i "
              "hb_level:f next_visit_date:s doctor_referral:s is_anemic:s client_id:s hnId:s")
POSHAN = spec("visit_date:s location:s service_fees:f marginOnFees:f weight:f height:i "
              "age_months:i z_score:i malnutrition_status:s feeds_per_day:i deworming:s "
              "child_illness:s other_illness:s client_id:s hnId:s")
BPDM = spec("service_type:s visit_date:s location:s service_fees:f marginOnFees:f weight:f "
            "height:i hip_circumference:i waist_circumference:i bp_avg_sys:i bp_avg_dia:i "
            "type_of_sugar_test:s fbs_level:i ppbs_level:i random_sugar_level:i "
            "doctor_referral:s next_followup_date:s client_id:s hnId:s")
WELLNESS = spec("service_type:s visit_date:s location:s service_fees:f marginOnFees:f weight:f "
                "height:i hip_circumference:i waist_circumference:i bp_avg_sys:i bp_avg_dia:i "
                "type_of_sugar_test:s fbs_level:i ppbs_level:i random_sugar_level:i "
                "doctor_referral:s hb_level:f is_anemic:s client_id:s hnId:s")
SALE = spec("saleId:s hnId:s clientId:s saleDate:s totalSaleAmount:s totalMarginAmount:s")
SALE_ITEM = spec("saleId:s productId:s productQuantity:s pricePerUnit:s marginPerUnit:s")

# GET <name>/read.php: the list in the store, the key it is sent under, its fields
CATALOGS = {"product_catalog": ("products", "catalog", PRODUCT),
            "maya_services": ("services", "servicecatalog", SERVICE),
            "zscore": ("z_score", "z_score", ZSCORE)}
# GET <name>/read.php?id=USER: the list, the key it is sent under, the user-id field, its fields
RECORDS = {"linelist": ("linelist", "linelist", "hnid", LINELIST),
           "bpdm": ("bpdm", "bpdm", "hnId", BPDM),
           "wellness": ("wellness", "wellness", "hnId", WELLNESS),
           "anemia": ("anemia", "anemia", "hnId", ANEMIA),
           "poshan": ("poshan", "poshan", "hnId", POSHAN),
           "product_sale": ("productsale", "productsale", "hnId", SALE)}
VISITS = {"anemia": ANEMIA, "poshan": POSHAN, "bpdm": BPDM, "wellness": WELLNESS}
# line-list fields a visit or a profile update may carry; the client's record takes them
CLIENT_UPDATES = ("weight", "height", "anemia_case_closure_date", "next_deworming_date",
                  "family_illness", "smoke_alcohol", "immunization_birth", "medication",
                  "phone", "photo")

STORE = {}
LOCK = threading.Lock()


def cast(value, kind):
    """One value in the type the app reads it as."""
    if isinstance(value, list):  # a photo sent as a JSON array of (signed) bytes
        value = base64.b64encode(bytes(b & 0xFF for b in value)).decode("ascii")
    if kind == "s":
        if value is None:
            return ""
        return value if isinstance(value, str) else json.dumps(value)
    try:
        number = float(value)
    except (TypeError, ValueError):
        number = 0.0
    if not math.isfinite(number):
        number = 0.0
    return number if kind == "f" else int(number)


def conform(record, fields):
    """The record with exactly the given fields, each in its type; missing ones empty or 0."""
    return {key: cast(record.get(key), kind) for key, kind in fields.items()}


def relative_date(text, today):
    """'@today', '@today-40d', '@today+6m' -> yyyy-MM-dd; any other text is returned as it is."""
    match = re.fullmatch(r"@today(?:([+-]\d+)([dm]))?", text)
    if not match:
        return text
    day = today
    if match.group(1):
        amount = int(match.group(1))
        if match.group(2) == "d":
            day = today + datetime.timedelta(days=amount)
        else:
            months = today.year * 12 + today.month - 1 + amount
            year, month = divmod(months, 12)
            month += 1
            day = datetime.date(year, month, min(today.day, calendar.monthrange(year, month)[1]))
    return day.isoformat()


def resolve(value, today):
    if isinstance(value, dict):
        return {key: resolve(item, today) for key, item in value.items()}
    if isinstance(value, list):
        return [resolve(item, today) for item in value]
    return relative_date(value, today) if isinstance(value, str) else value


def load_seed(path):
    today = datetime.date.today()
    with open(path, encoding="utf-8") as handle:
        seed = resolve(json.load(handle), today)
    for client in seed["linelist"]:
        if client.get("age_dob") and "age_years" not in client:
            # whole calendar months, as Utils.getAgeInMonthsForServerFormat counts them
            born = datetime.date.fromisoformat(client["age_dob"])
            months = (today.year - born.year) * 12 + today.month - born.month
            client["age_years"] = round(months / 12, 2)
    STORE.clear()
    STORE["users"] = {}
    for user in seed["users"]:
        record = conform(user, USER)
        record["listVillages"] = [conform(v, VILLAGE) for v in user.get("listVillages", [])]
        STORE["users"][record["userid"]] = record
    for key, _, fields in CATALOGS.values():
        STORE[key] = [conform(item, fields) for item in seed.get(key, [])]
    for key, _, _, fields in RECORDS.values():
        STORE[key] = [conform(item, fields) for item in seed.get(key, [])]
    for sale, source in zip(STORE["productsale"], seed.get("productsale", [])):
        sale["productItems"] = [conform(item, SALE_ITEM) for item in source.get("productItems", [])]


def answer(code, message):
    return {"statusCode": code, "statusMessage": message}


def find_client(client_id):
    for client in STORE["linelist"]:
        if client["client_id"] == client_id:
            return client
    return None


def update_client(body):
    """Copy the line-list fields the body carries onto its client; False if no such client."""
    client = find_client(cast(body.get("client_id"), "s"))
    if client is None:
        return False
    for key in CLIENT_UPDATES:
        if key in body:
            client[key] = cast(body[key], LINELIST[key])
    return True


def read(name, query):
    user_id = query.get("id", [""])[0]
    if name == "user":
        user = STORE["users"].get(user_id)
        if user is None:
            return answer("404", "no user " + user_id)
        return answer("200", json.dumps(user))
    if name in CATALOGS:
        key, sent_as, _ = CATALOGS[name]
        return answer("200", json.dumps({sent_as: STORE[key]}))
    key, sent_as, user_field, _ = RECORDS[name]
    if user_id not in STORE["users"]:
        return answer("404", "no user " + user_id)
    mine = [record for record in STORE[key] if record[user_field] == user_id]
    return answer("200", json.dumps({sent_as: mine}))


def write(name, action, body):
    if name == "linelist" and action == "create":
        client = conform(body, LINELIST)
        old = find_client(client["client_id"])
        if old is not None:  # the app sent it again
            STORE["linelist"].remove(old)
        STORE["linelist"].append(client)
        user = STORE["users"].get(client["hnid"])
        if user is not None:
            for counter in ("familyIdCounter", "clientIdCounter"):
                if counter in body:
                    user[counter] = cast(body[counter], "s")
        return answer("200", "client " + client["client_id"] + " created")
    if name == "linelist" and action == "update":
        if not update_client(body):
            return answer("404", "no client " + cast(body.get("client_id"), "s"))
        return answer("200", "client " + cast(body.get("client_id"), "s") + " updated")
    if name in VISITS and action == "create":
        visit = conform(body, VISITS[name])
        if visit not in STORE[name]:  # the app may send a visit again
            STORE[name].append(visit)
        update_client(body)
        return answer("200", name + " visit stored")
    if name == "product_sale" and action == "create":
        sale = conform(body, SALE)
        numbered = sorted((key for key in body if key.isdigit()), key=int)
        items = body.get("productItems") or [body[key] for key in numbered]
        sale["productItems"] = [conform(item, SALE_ITEM) for item in items]
        STORE["productsale"][:] = [s for s in STORE["productsale"] if s["saleId"] != sale["saleId"]]
        STORE["productsale"].append(sale)
        user = STORE["users"].get(sale["hnId"])
        if user is not None and "salesIdCounter" in body:
            user["salesIdCounter"] = cast(body["salesIdCounter"], "s")
        return answer("200", "sale " + sale["saleId"] + " stored")
    return None


def endpoint(path):
    """'/app/linelist/read.php' -> ('linelist', 'read'), or None."""
    match = re.fullmatch(r"/app/(\w+)/(\w+)\.php", path)
    return match.groups() if match else None


class Handler(BaseHTTPRequestHandler):
    def send_json(self, status, payload):
        data = json.dumps(payload).encode("ascii")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        parts = urlsplit(self.path)  # an absolute URL when the app comes through the proxy
        target = endpoint(parts.path)
        if target is None or target[1] != "read" or not (
                target[0] == "user" or target[0] in CATALOGS or target[0] in RECORDS):
            self.send_json(404, answer("404", "no such endpoint " + parts.path))
            return
        with LOCK:
            self.send_json(200, read(target[0], parse_qs(parts.query)))

    def do_POST(self):
        parts = urlsplit(self.path)
        target = endpoint(parts.path)
        length = int(self.headers.get("Content-Length") or 0)
        # RestTemplate posts the JSON text as text/plain, by default in ISO-8859-1
        charset = self.headers.get_content_charset() or "utf-8"
        try:
            body = json.loads(self.rfile.read(length).decode(charset, "replace"))
        except ValueError:
            body = None
        if target is None:
            self.send_json(404, answer("404", "no such endpoint " + parts.path))
            return
        if not isinstance(body, dict):
            self.send_json(400, answer("400", "the body is not a JSON object"))
            return
        with LOCK:
            result = write(target[0], target[1], body)
        if result is None:
            self.send_json(404, answer("404", "no such endpoint " + parts.path))
            return
        self.log_message("%s: %s", parts.path, result["statusMessage"])
        self.send_json(200, result)

    do_PUT = do_POST  # SFQueueProcessing can also PUT a queued record


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Stand-in for the QuadaVo records server.")
    parser.add_argument("--port", type=int, default=8099)
    parser.add_argument("--seed", default=os.path.join(here, "seed.json"))
    args = parser.parse_args()
    load_seed(args.seed)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("records server on http://127.0.0.1:%d/app/ (seed %s)" % (args.port, args.seed),
          file=sys.stderr, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    main()
