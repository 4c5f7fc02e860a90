#!/usr/bin/env python3
"""Stand-in for the app's web service (the exam_prep, common_services, utils, test_platform and
CreaTest scripts the app calls on www.examprep.example), which can't be had here.

Usage: python3 stubs/server.py --port 8099 [--data FILE]

An HTTP/1.1 server, reached as the app's HTTP proxy (request targets in absolute form) or
directly (origin form); the host is ignored. It answers every service the app calls from the
seed data in stubs/data/seed.json, merged with FILE when given (the only way an account is paid
or a newer version_code is named; its "attempts" are rated attempts taken as made, a product's
"generate" makes numbered copies of one test, "gk_day_shift" moves every GK post by that many
days, a test's "challenge" is its play_as_challange, and "lang": null leaves lang out of its
search item), and keeps accounts, codes, attempts, ratings, feedback and
pictures in memory while it runs. Codes it "sends" are printed as "SMS to <number>: <code>" or
"Mail to <email>: <code>"; the push token a login or sign-up brings, feedback and call-back requests are
printed as they are kept. Every reply carries a `token` header and a Content-Length.
"""
import argparse
import base64
import datetime as dt
import html
import io
import json
import os
import random
import re
import secrets
import threading
import traceback
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote_plus, urlsplit

HOST = 'http://www.examprep.example'
DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
LOCK = threading.RLock()
ROUTES = {}
SUBSCRIBE = 'This analysis is part of the test series. Subscribe to a test series to see it.'
PAGE = 10            # rows per page: history, alerts, comments
SEARCH_PAGE = 20     # rows per page of search_test, as SearchTests assumes

SEED = {}            # seed data after the --data merge
TESTS, PRODUCTS, SUBCATS, LEVELS = {}, {}, {}, {}
ACC = {}             # user_id -> account
ATT = {}             # test_taken_id -> scored attempt
ISSUED = {}          # test_taken_id -> (user_id, test_id), given out with the test JSON
PENDING = {}         # test_taken_id -> (rating, comment) sent before the attempt was uploaded
CODES = {}           # ('signup', user_id) or ('reset', number/e-mail) -> code
RESET_OK = set()     # user_ids whose password may be reset (code verified)
PICS = {}            # file name -> (bytes, content type)
KEPT = {'feedback': [], 'contact': [], 'crash': []}
COUNT = {'user': 5000, 'ttaken': 700000, 'gen': 0}


def route(*names):
    def deco(f):
        for n in names:
            ROUTES[n] = f
        return f
    return deco


def ok(**kw):
    return dict(success=1, **kw)


def fail(msg, **kw):
    return dict(success=0, message=msg, **kw)


def today():
    return dt.date.today()


def num(x):
    """1.0 -> "1", 0.25 -> "0.25"."""
    x = round(float(x), 2)
    return str(int(x)) if x == int(x) else ('%g' % x)


def fmt_time(secs):
    secs = int(round(secs))
    return '%d min %02d sec' % divmod(secs, 60) if secs >= 60 else '%d sec' % secs


def app_date(iso):
    """2025-01-10 -> Jan-10,2025, the form the app itself writes for a test's date."""
    return dt.date.fromisoformat(iso).strftime('%b-%d,%Y')


def page_of(rows, page, size):
    pages = max(1, -(-len(rows) // size))
    page = min(max(page, 1), pages)
    return rows[(page - 1) * size:page * size], page, pages


def to_int(s, default=0):
    try:
        return int(float(str(s).strip()))
    except ValueError:
        return default


# ---------------------------------------------------------------- seed data

def merge(a, b):
    for k, v in b.items():
        if isinstance(v, dict) and isinstance(a.get(k), dict):
            merge(a[k], v)
        elif isinstance(v, list) and isinstance(a.get(k), list):
            a[k] = a[k] + v
        else:
            a[k] = v


def load(extra):
    with open(os.path.join(DATA, 'seed.json'), encoding='utf-8') as f:
        SEED.update(json.load(f))
    if extra:
        with open(extra, encoding='utf-8') as f:
            merge(SEED, json.load(f))
    for p in (p for lv in SEED['levels'] for sc in lv['subcats'] for p in sc['products'] if 'generate' in p):
        g = p.pop('generate')    # {"like": test id, "count": n, "name": "... %02d"}: n copies of one test
        like = SEED['tests'][g['like']]
        for i in range(1, g['count'] + 1):
            tid = '%s%02d' % (p['id'], i)
            SEED['tests'][tid] = dict(like, name=g['name'] % i,
                                      date=(dt.date.fromisoformat(like['date']) + dt.timedelta(days=i)).isoformat())
            p['tests'].append(tid)
    for tid, t in SEED['tests'].items():
        t['id'] = tid
        TESTS[tid] = t
    for lv in SEED['levels']:
        LEVELS[lv['id']] = lv
        for sc in lv['subcats']:
            SUBCATS[str(sc['id'])] = dict(sc, level=lv['id'])
            for p in sc['products']:
                PRODUCTS[p['id']] = dict(p, subcat=str(sc['id']), level=lv['id'])
                for tid in p['tests']:
                    TESTS[tid].update(product=p['id'], subcat=str(sc['id']), level=lv['id'], category=lv['category'])
    for a in SEED.get('accounts', []):
        new_account(a.get('name', ''), a.get('email', ''), a.get('mobile', ''), a.get('password', ''),
                    isd=a.get('isd_code', '+91'), verified=a.get('verified', 1), paid=a.get('paid', 0),
                    uid=a.get('user_id'), alert_type=a.get('alert_type', '2'), cats=a.get('categories', []))['pic'] = a.get('pic', '')
    for s in SEED.get('attempts', []):
        seed_attempt(s)


def category_name(cid):
    return next((c['name'] for c in SEED['categories'] if c['id'] == cid), '')


def questions(t):
    return [q for s in t['sections'] for q in s['q']]


def images_of(t):
    found = set()
    for q in questions(t):
        for k in ('q', 'qh', 'p', 'ph'):
            found.update(re.findall(r'src="/(onlinetest/images/[\w.-]+)"', q.get(k, '')))
    return sorted(found)


# ---------------------------------------------------------------- accounts

def new_account(name, email, mobile, password, isd='+91', verified=0, paid=0, uid=None, alert_type='2', cats=()):
    if uid is None:
        COUNT['user'] += 1
        uid = str(COUNT['user'])
    uid = str(uid)
    if uid.isdigit():
        COUNT['user'] = max(COUNT['user'], int(uid))
    ACC[uid] = dict(user_id=uid, name=name, email=email, mobile=mobile, isd=isd, password=password,
                    verified=int(verified), paid=int(paid), alert_type=str(alert_type), cats=list(cats),
                    social={}, username='', pic='', regId='', logged_in=False)
    return ACC[uid]


def login_name(a):
    return a['email'] or a['username'] or a['mobile']


def find_login(name):
    name = name.strip().lower()
    if not name:
        return []
    return [a for a in ACC.values() if name in (a['email'].lower(), a['username'].lower(), a['mobile'])]


def is_paid(uid):
    return bool(ACC.get(uid, {}).get('paid'))


def unlocked(t, uid):
    return bool(t.get('free')) or t.get('owner') == uid or is_paid(uid)


def send_code(key, isd, target):
    CODES[key] = '%04d' % random.randrange(10000)
    if '@' in target:
        print('Mail to %s: %s' % (target, CODES[key]), flush=True)
    else:
        print('SMS to %s%s: %s' % (isd, target, CODES[key]), flush=True)


def cat_fields(a):
    out = {}
    for i in (1, 2):
        cid = a['cats'][i - 1] if len(a['cats']) >= i else ''
        c = next((c for c in SEED['categories'] if c['id'] == cid), {})
        out.update({'cat%d_id' % i: cid, 'cat%d_name' % i: c.get('name', ''), 'cat%d_show_gk' % i: c.get('show_gk', 0)})
    return out


def login_reply(a, **extra):
    return ok(user_id=a['user_id'], profile_pic=a['pic'], name=a['name'], email=login_name(a), phone=a['mobile'],
              image='', description='', show_refer=0, mobile_verification=a['verified'], paid=a['paid'],
              jsoncount=0, update_category='0', slider_text='', **cat_fields(a), **extra)


def who(f):
    return f.get('user_id') or f.get('user_idd') or f.get('uid') or f.get('beta_idd') or ''


@route('module_common_services.php/common_url')
def common_url(f, q):
    r = ok(**{'domain%d' % i: HOST for i in (1, 2, 3, 4)})
    if 'version_code' in SEED:
        r['version_code'] = int(SEED['version_code'])
    return r


@route('mode_test_questions.php/username_check')
def username_check(f, q):
    name = f.get('username', '').strip()
    if find_login(name):
        return ok(message='Enter your password')
    return fail('<b>%s</b> is not registered with us. Sign up to create an account.' % html.escape(name))


@route('exam_prep.php/login')
def login(f, q):
    matches = [a for a in find_login(f.get('user_name', '')) if a['password'] and a['password'] == f.get('password', '')]
    if not matches:
        return fail('Invalid username/password')
    a = matches[0]
    a.update(regId=f.get('regId', ''), logged_in=True)
    print('Push token of %s: %s' % (a['user_id'], a['regId']), flush=True)
    if not a['verified'] and a['mobile']:
        send_code(('signup', a['user_id']), a['isd'], a['mobile'])
    return login_reply(a)


@route('exam_prep.php/social_login')
def social_login(f, q):
    kind, sid = f.get('social_type', ''), f.get('social_id', '').strip()
    email = f.get('email', '').strip()
    if kind not in ('facebook', 'gmail', 'twitter') or not sid:
        return fail('Invalid Argument')
    a = next((a for a in ACC.values() if a['social'].get(kind) == sid), None)
    if a is None and email:
        a = next((a for a in ACC.values() if a['email'].lower() == email.lower()), None)
    if a is None:
        a = new_account(f.get('name', '').strip() or email, email, '', secrets.token_hex(4))
        a['username'] = '' if email else '%s_%s' % (kind, sid)
    a['social'][kind] = sid
    if not a['password']:
        a['password'] = secrets.token_hex(4)
    a.update(regId=f.get('regId', ''), logged_in=True)
    return login_reply(a, password=a['password'])


@route('exam_prep.php/signup')
def signup(f, q):
    name, email = f.get('name', '').strip(), f.get('email', '').strip()
    mobile, password = f.get('mobile', '').strip(), f.get('password', '')
    if not name:
        return fail('Please enter your name')
    if not re.fullmatch(r'[^@\s]+@[^@\s]+\.[^@\s]+', email):
        return fail('Please enter a valid e-mail address')
    if not re.fullmatch(r'\d{10}', mobile):
        return fail('Please enter a valid 10 digit mobile number')
    if len(password) < 6:
        return fail('Password should be at least 6 characters long')
    if any(a['email'].lower() == email.lower() for a in ACC.values()):
        return fail('<b>%s</b> is already registered. Please log in.' % html.escape(email))
    a = new_account(name, email, mobile, password)
    a['regId'] = f.get('regId', '')
    print('Push token of %s: %s' % (a['user_id'], a['regId']), flush=True)
    send_code(('signup', a['user_id']), a['isd'], mobile)
    return ok(user_id=a['user_id'], message='Account created. Enter the code sent to your mobile number.')


@route('exam_prep.php/send_code')
def signup_send_code(f, q):
    a, phone = ACC.get(f.get('user_id', '')), f.get('phone', '').strip()
    if a is None:
        return fail('Account not found')
    if not re.fullmatch(r'\d{10}', phone):
        return fail('Please enter a valid <b>10 digit</b> mobile number')
    a.update(mobile=phone, verified=0)
    send_code(('signup', a['user_id']), a['isd'], phone)
    return ok(message='Code sent to %s' % phone)


@route('exam_prep.php/verify_resend_code')
def signup_verify(f, q):
    a = ACC.get(f.get('user_id', ''))
    if a is None:
        return fail('Account not found')
    code = CODES.get(('signup', a['user_id']))
    if not code or f.get('code', '').strip() != code:
        return fail('Invalid verification code. Please try again.')
    del CODES[('signup', a['user_id'])]
    a['verified'] = 1
    return ok(message='Your mobile number is verified.')


@route('exam_prep.php/forgot_password')
def old_forgot_password(f, q):
    """The older login screen's reset: a new password is mailed (or sent by SMS)."""
    accts = find_login(f.get('username', ''))
    if not accts:
        return fail('No account is registered with this e-mail or mobile number')
    for a in accts:
        a['password'] = secrets.token_hex(4)
        if a['email']:
            print('Mail to %s: %s' % (a['email'], a['password']), flush=True)
        else:
            print('SMS to %s%s: %s' % (a['isd'], a['mobile'], a['password']), flush=True)
    return ok(message='A new password has been sent to your registered e-mail or mobile number.')


@route('exam_prep.php/logout')
def logout(f, q):
    a = ACC.get(f.get('user_id', ''))
    if a is None:
        return fail('You are not logged in')
    a.update(logged_in=False, regId='')
    return ok(message='You have been logged out')


@route('exam_prep.php/change_pass')
def change_pass(f, q):
    a, old, new = ACC.get(f.get('user_id', '')), f.get('o_pass', ''), f.get('c_pass', '')
    if a is None:
        return fail('Account not found')
    if old != a['password']:
        return fail('Your current password is not correct')
    if len(new.strip()) < 6:
        return fail('The new password should be at least 6 characters long')
    if new == old:
        return fail('The new password must differ from the current one')
    a['password'] = new
    return ok(message='Your password has been <b>changed</b>.')


# ------------------------------------------------------------ forgot password (module)

def reset_target(user, isd):
    user = user.strip()
    if isd == '':
        return user, [a for a in ACC.values() if user and a['email'].lower() == user.lower()]
    return user, [a for a in ACC.values() if user and a['mobile'] == user and a['isd'] == isd]


def linked(accts):
    RESET_OK.update(a['user_id'] for a in accts)
    logo = HOST + '/app/images/logo.png'
    return ok(logos=[{'image': logo}], details=[
        {'username': login_name(a), 'name': a['name'], 'logo': logo, 'beta_id': a['user_id'], 'paid': a['paid']}
        for a in accts])


@route('module_forgot_password.php/forgot_password')
def forgot_password(f, q):
    isd = f.get('isd_code', '').strip()
    target, accts = reset_target(f.get('username', ''), isd)
    if not accts:
        return fail('No account is registered with this %s' % ('e-mail address' if isd == '' else 'mobile number'))
    if isd in ('', '+91'):
        send_code(('reset', isd + target), isd, target)
    return ok(user_id=int(accts[0]['user_id']) if accts[0]['user_id'].isdigit() else 0,
              message='Enter the code sent to %s' % target)


@route('module_forgot_password.php/send_code')
def forgot_send_code(f, q):
    isd = f.get('isd_code', '').strip()
    target, accts = reset_target(f.get('phone', ''), isd)
    if not accts:
        return fail('No account is registered with <b>%s</b>' % html.escape(target))
    send_code(('reset', isd + target), isd, target)
    return ok(message='Code resent')


@route('module_forgot_password.php/verify_resend_code')
def forgot_verify(f, q):
    isd = f.get('isd_code', '').strip()
    target, accts = reset_target(f.get('username') or f.get('phone', ''), isd)
    code = CODES.get(('reset', isd + target))
    if not accts or not code or f.get('code', '').strip() != code:
        return fail('Invalid verification code. Please try again.')
    del CODES[('reset', isd + target)]
    return linked(accts)


@route('module_forgot_password.php/mobile_verify_fcm')
def forgot_fcm(f, q):
    isd = f.get('isd_code', '').strip()
    target, accts = reset_target(f.get('mobile') or f.get('username', ''), isd)
    if not f.get('uid', '').strip():
        return fail('The mobile number could not be verified')
    if not accts:
        return fail('No account is registered with this mobile number')
    return linked(accts)


@route('module_forgot_password.php/change_password')
def forgot_change(f, q):
    uid, pw = f.get('beta_id', ''), f.get('password', '')
    if uid not in RESET_OK or uid not in ACC:
        return fail('Please verify your mobile number or e-mail first')
    if len(pw.strip()) < 6:
        return fail('The password should be at least 6 characters long')
    ACC[uid]['password'] = pw
    RESET_OK.discard(uid)
    return ok(message='Your password has been changed. <b>Log in</b> with the new password.')


# ---------------------------------------------------------------- profile picture

@route('module_userdetails_services.php/browse_image')
def browse_image(f, q, files=None):
    a = ACC.get(f.get('user_id', ''))
    if a is None:
        return fail('Account not found')
    part = (files or {}).get('image')
    if not part or not part[2]:
        return fail('Please choose a picture')
    data = part[2]
    ext = 'png' if data.startswith(b'\x89PNG') else 'jpg' if data.startswith(b'\xff\xd8') else None
    if ext is None:
        return fail('Please choose a JPEG or PNG picture')
    name = '%s_%s.%s' % (a['user_id'], secrets.token_hex(4), ext)
    PICS[name] = (data, 'image/png' if ext == 'png' else 'image/jpeg')
    a['pic'] = HOST + '/app/profile_pics/' + name
    return ok(image=a['pic'], message='Profile picture updated')


# ---------------------------------------------------------------- categories, settings, contact

@route('exam_prep.php/categories')
def categories(f, q):
    return ok(categories=[{'id': c['id'], 'name': c['name']} for c in SEED['categories']])


@route('exam_prep.php/addcats')
def addcats(f, q):
    a = ACC.get(f.get('user_id', ''))
    ids = [i.strip() for i in f.get('catids', '').split(',') if i.strip()]
    known = {c['id'] for c in SEED['categories']}
    if a is None:
        return fail('Account not found')
    if not ids or len(ids) > 2 or not set(ids) <= known:
        return fail('Please choose one or two categories')
    a['cats'] = ids
    return ok(categories=cat_fields(a), message='Categories saved')


@route('module_userdetails_services.php/user_categories')
def user_categories(f, q):
    cid = f.get('category_id') or '100379'
    courses = [{'course_id': lv['id'], 'course_name': lv['name'],
                'course_detail': [{'course_sub_id': '', 'course_sub_name': 'All'}] +    # "" asks test_history for every one
                                 [{'course_sub_id': str(sc['id']), 'course_sub_name': sc['name']} for sc in lv['subcats']]}
               for lv in SEED['levels'] if lv['category'] == cid]
    return ok(courses=courses) if courses else fail('No courses in this category')


ALERT_TYPES = {'1': 'You will get exam alerts of your categories.', '2': 'You will get all exam alerts.',
               '3': 'You will get no exam alerts.'}


@route('exam_prep.php/exam_alert_notification')
def exam_alert_notification(f, q):
    a, kind = ACC.get(f.get('user_id', '')), f.get('alert_type', '')
    if a is None:
        return fail('Account not found')
    if kind not in ALERT_TYPES:
        return fail('Unknown alert choice')
    a['alert_type'] = kind
    return ok(message=ALERT_TYPES[kind])


@route('exam_prep.php/contactus')
def contactus(f, q):
    name, number = f.get('contact_name', '').strip(), f.get('contact_number', '').strip()
    if not name or not re.fullmatch(r'\d{10}', number):
        return fail('Please give your name and a 10 digit mobile number')
    KEPT['contact'].append(dict(user_id=f.get('user_id', ''), name=name, number=number, email=f.get('email', ''),
                                at=dt.datetime.now().isoformat(timespec='seconds')))
    print('Call-back request: %s' % json.dumps(KEPT['contact'][-1]), flush=True)
    return ok(message='Thank you, %s. We will call you at %s soon.' % (name, number))


@route('exam_prep.php/mobile_feedback')
def mobile_feedback(f, q):
    subject, comment = f.get('subject', '').strip(), f.get('comment', '').strip()
    if not subject or not comment:
        return fail('Please write a subject and your feedback')
    KEPT['feedback'].append(dict(user_id=f.get('user_id', ''), subject=subject, comment=comment,
                                 app=f.get('app_name', ''), version=f.get('app_version', ''),
                                 at=dt.datetime.now().isoformat(timespec='seconds')))
    print('Feedback: %s' % json.dumps(KEPT['feedback'][-1]), flush=True)
    return ok(message='Thank you for your <b>feedback</b>.')


@route('*/crash_report')
def crash_report(f, q):
    KEPT['crash'].append(f)
    print('Crash report: %s' % json.dumps(f)[:500], flush=True)
    return ok(message='Report received')


# ---------------------------------------------------------------- GK updates and exam alerts

def post_date(p):
    return (today() + dt.timedelta(days=p['day'] + SEED.get('gk_day_shift', 0))).isoformat()


def gk_groups(posts):
    out = []
    for h in SEED['gk_headings']:
        mine = sorted((p for p in posts if p['head'] == h['id']), key=lambda p: -p['day'])
        if mine:
            out.append({'id': h['id'], 'title': h['title'], 'gk_updates': [
                {'id': p['id'], 'logo': HOST + '/app/images/logo.png', 'title': p['title'], 'date': post_date(p)}
                for p in mine]})
    return out


def gk_page(p):
    head = next(h['title'] for h in SEED['gk_headings'] if h['id'] == p['head'])
    return ('<html><head><meta charset="utf-8"><title>%s</title></head><body><h3>%s</h3><p><i>%s, %s</i></p><p>%s</p>'
            '</body></html>' % tuple(html.escape(x) for x in (p['title'], p['title'], head, post_date(p), p['body'])))


@route('gk-updates.php')
def gk_updates(f, q):
    action, posts = f.get('action', ''), SEED['gk_posts']
    if action == 'singlePost':
        p = next((p for p in posts if p['id'] == f.get('postId')), None)
        if p is None:
            return fail('This post is no longer available')
        link = '%s/gk/post/%s' % (HOST, p['id'])
        return ok(gk_updates={'share_link': '<a href="%s">%s</a>' % (link, link), 'headId': p['head'],
                              'html': gk_page(p), 'title': p['title'], 'date': post_date(p)})
    if action == 'dateWise':
        try:
            day = dt.datetime.strptime(f.get('date', '').strip(), '%Y-%m-%d').date()
        except ValueError:
            return fail('Please choose a valid date')
        groups = gk_groups([p for p in posts if post_date(p) == day.isoformat()])
        return ok(gk_updates=groups) if groups else fail('No GK updates for <b>%s</b>' % day.strftime('%b %d, %Y'))
    if action == 'week':
        groups = gk_groups([p for p in posts if -6 <= p['day'] <= 0])
        return ok(gk_updates=groups) if groups else fail('No GK updates this week')
    if action == 'headingWise':
        groups = gk_groups([p for p in posts if p['head'] == f.get('headId')])
        return ok(gk_updates=groups) if groups else fail('No GK updates under this heading')
    return fail('Invalid Argument')


@route('exam_prep.php/list_notification')
def list_notification(f, q):
    """One alert's page (rid), or the alerts newest first, filtered by category_id and title_filter, a
    page at a time. An account that takes the alerts of its categories (alert_type 1) gets the category
    tree instead (listType expandable) when it asks for page 1 with neither filter."""
    alerts = sorted(SEED['alerts'], key=lambda a: -a['day'])
    if 'rid' in f:
        a = next((a for a in alerts if a['rid'] == f['rid']), None)
        if a is None:
            return fail('This alert is no longer available')
        cat = next(c['name'] for g in SEED['alert_groups'] for c in g['cats'] if c['id'] == a['cat'])
        day = (today() + dt.timedelta(days=a['day'])).strftime('%d %b %Y')
        return ok(data='<html><body><h3>%s</h3><p><i>%s, %s</i></p><p>%s</p></body></html>' % tuple(
            html.escape(x) for x in (a['title'], cat, day, a['body'])))
    cat, page = f.get('category_id', ''), to_int(f.get('current_page'), 1)
    acct = ACC.get(who(f), {})
    if not cat and page <= 1 and not f.get('title_filter', '').strip() and acct.get('alert_type') == '1':
        return {'listType': 'expandable', 'result': [
            {'id': g['id'], 'parCatName': g['name'], 'subcats': [{'name': c['name'], 'cid': c['id']} for c in g['cats']]}
            for g in SEED['alert_groups']]}
    words = f.get('title_filter', '').strip().lower()
    rows = [a for a in alerts if (not cat or a['cat'] == cat) and words in a['title'].lower()]
    rows, page, pages = page_of(rows, page, PAGE)
    return ok(alerts=[{'rid': a['rid'], 'title': a['title']} for a in rows], current_page=str(page), total_pages=pages)


# ---------------------------------------------------------------- exam levels, products, tests

def attempts_of(tid):
    return [a for a in ATT.values() if a['test'] == tid]


def user_attempts(uid, tid=None):
    return sorted((a for a in ATT.values() if a['user'] == uid and (tid is None or a['test'] == tid)),
                  key=lambda a: a['when'])


def listed(tids):
    return [TESTS[t] for t in tids if t in TESTS]


def counts(tests, uid):
    done = {a['test'] for a in ATT.values() if a['user'] == uid}
    return dict(total_attempted=sum(t['id'] in done for t in tests), total_tests=len(tests))


def level_tests(lv):
    return [t for sc in lv['subcats'] for p in sc['products'] for t in listed(p['tests'])]


@route('exam_prep.php/exam_levels')
def exam_levels(f, q):
    cid, uid = f.get('category_id', ''), who(f)
    levels = [lv for lv in SEED['levels'] if lv['category'] == cid]
    if not levels:
        return fail('No exam levels in <b>%s</b> yet' % html.escape(category_name(cid) or cid))
    return ok(category_exam=[{'category_id': cid, 'category_name': category_name(cid), 'exam_levels': [
        dict(name=lv['name'], id=lv['id'], **counts(level_tests(lv), uid)) for lv in levels]}])


@route('exam_prep.php/sub_cats')
def sub_cats(f, q):
    lv = LEVELS.get(f.get('exam_level_id', ''))
    if lv is None or not lv['subcats']:
        return fail('No sub-categories in this exam level yet')
    return ok(sub_categories=[{'name': sc['name'], 'id': sc['id']} for sc in lv['subcats']])


@route('exam_prep.php/exam_level_products')
def exam_level_products(f, q):
    sc = SUBCATS.get(f.get('sub_cat_id', ''))
    if sc is None or not sc['products']:
        return fail('No topics in this sub-category yet')
    return ok(product_list=[dict(name=p['name'], id=p['id'], **counts(listed(p['tests']), who(f))) for p in sc['products']])


def test_row(t, uid):
    mine = user_attempts(uid, t['id'])
    return dict(id=t['id'], name=t['name'], date=app_date(t['date']), attempted=1 if mine else 0,
                test_taken_id=mine[-1]['ttaken'] if mine else '', unlocked=1 if unlocked(t, uid) else 0,
                total_time=sum(s['time'] for s in t['sections']), isMock=t.get('mock', 0), lang=t.get('lang', 1),
                section_cnt=len(t['sections']), play_as_challange=t.get('challenge', 0), num_ques=len(questions(t)), handle=t.get('handle', 1))


@route('exam_prep.php/test_list')
def test_list(f, q):
    p = PRODUCTS.get(f.get('prod_id', ''))
    if f.get('ischallenge') == 'true':
        return fail('There are no challenges in this topic yet')
    if p is None or not p['tests']:
        return fail('No tests in this topic yet')
    return ok(test_list=[test_row(t, who(f)) for t in listed(p['tests'])])


def rating_of(tid):
    r = [a['rating'] for a in attempts_of(tid) if a['rating']]
    return round(sum(r) / len(r), 1) if r else 0


def comments_of(tid):
    return sorted((a for a in attempts_of(tid) if a['comment']), key=lambda a: a['rated_at'], reverse=True)


@route('exam_prep.php/search_test')
def search_test(f, q):
    uid, words = who(f), f.get('keyword', '').strip().lower()
    cid = f.get('cid') or '100379'
    found = [t for t in TESTS.values() if t.get('category') == cid and 'owner' not in t and
             all(w in (t['name'] + ' ' + PRODUCTS[t['product']]['name']).lower() for w in words.split())]
    if not found:
        return fail('No tests found for <b>%s</b>' % html.escape(f.get('keyword', '')))
    keys = {'rating': lambda t: (rating_of(t['id']), len(attempts_of(t['id']))),
            'attempts': lambda t: (len(attempts_of(t['id'])), rating_of(t['id'])),
            'latest': lambda t: t['date'], 'name': lambda t: t['name'].lower()}
    found.sort(key=keys.get(f.get('filter'), keys['rating']), reverse=f.get('list_order', 'desc') != 'asc')
    rows, page, pages = page_of(found, to_int(f.get('pg'), 1), SEARCH_PAGE)
    out = []
    for t in rows:
        mine = user_attempts(uid, t['id'])
        out.append(dict(testId=t['id'], testName=t['name'], rating=num(rating_of(t['id'])),
                        comments=str(len(comments_of(t['id']))), totalQues=str(len(questions(t))),
                        totalTime=str(sum(s['time'] for s in t['sections'])), totalAttempts=str(len(attempts_of(t['id']))),
                        ttaken=mine[-1]['ttaken'] if mine else '', lock_type='1' if unlocked(t, uid) else '0',
                        date=app_date(t['date']), is_attempt=1 if mine else 0, handle=t.get('handle', 1),
                        play_as_challange=0, section_cnt=len(t['sections']), lang=t.get('lang', 1), isMock=t.get('mock', 0)))
        if out[-1]['lang'] is None:    # a seed test with "lang": null gives an item without the optional lang
            del out[-1]['lang']
    return ok(current_page=str(page), totalPages=str(pages), test_list=out)


@route('mobapp_search.php')
def mobapp_search(f, q):
    if f.get('action') != 'comment_list':
        return fail('Invalid Argument')
    tid, uid = f.get('testId', ''), f.get('uId', '')
    rows = comments_of(tid)
    if not rows:
        return fail('No comments yet. Take the test and be the first to review it.')
    rows_p, page, pages = page_of(rows, to_int(f.get('pg'), 1), PAGE)
    return ok(testId=tid, current_page=page, total_pages=pages, total_comments=str(len(rows)),
              attempted=bool(user_attempts(uid, tid)), rated=any(a['rating'] for a in user_attempts(uid, tid)),
              comments=[{'uid': a['user'], 'image': ACC.get(a['user'], {}).get('pic') or HOST + '/app/images/avatar.png',
                         'uname': ACC.get(a['user'], {}).get('name', ''), 'postedon': a['rated_at'],
                         'comment': a['comment']} for a in rows_p])


# ---------------------------------------------------------------- test JSON and images

def ans_text(q):
    t, a, o = q['t'], q['a'], q['o']
    try:
        if t in (0, 11):
            return o[0][int(a) - 1]
        if t == 1:
            return ', '.join(o[0][int(d) - 1] for d in a)
        if t == 8:
            return ', '.join(o[i][int(d) - 1] for i, d in enumerate(a.split('^')))
        if t == 10:
            return a.replace('^', '/')
    except (ValueError, IndexError):
        pass
    return a


def b64(s):
    return base64.b64encode(s.encode('utf-8')).decode('ascii')


def test_json_of(t, ttaken):
    secs = []
    for i, s in enumerate(t['sections']):
        qa = []
        for qu in s['q']:
            o = {'question_id': str(qu['id']), 'ques_type': qu['t'], 'answer': b64(qu['a']), 'question': qu['q'],
                 'passage': qu.get('p', '&nbsp;'), 'options': [{'options': g} for g in qu['o']], 'topic': qu.get('topic', ''),
                 'explanation': {'ans_text': ans_text(qu), 'ans_explanation': qu.get('x', '')}}
            if 'qh' in qu:
                o.update(question_hindi=qu['qh'], passage_hindi=qu.get('ph', o['passage']),
                         options_hindi=[{'options': g} for g in qu.get('oh', qu['o'])])
            qa.append(o)
        secs.append({'name': s['name'], 'questions': len(qa), 'section_marks': num(s['correct']), 'correct': s['correct'],
                     'incorrect': num(s['incorrect']), 'time_sec': s['time'], 'section_no': i + 1, 'question_array': qa})
    total = sum(s['time'] for s in t['sections'])
    marks = ''.join('<li>%s: right answer +%s, wrong answer %s.</li>' % (
        html.escape(s['name']), num(s['correct']), num(-s['incorrect'])) for s in t['sections'])
    return {'test_id': t['id'], 'test_name': t['name'], 'totalquestions': str(len(questions(t))),
            'totalsections': str(len(t['sections'])), 'total_time_in_sec': total, 'test_taken_id': ttaken,
            'instruction': '<ul>%s<li>Unanswered questions score nothing.</li></ul>' % marks,
            'test_info': '%d questions in %s' % (len(questions(t)), fmt_time(total)),
            'categoryId': t.get('category', ''), 'allow_section_switch': t.get('switch', 1),
            'isMock': t.get('mock', 0), 'lang': t.get('lang', 1), 'sections': secs}


@route('exam_prep.php/test_json')
def test_json(f, q):
    t, uid = TESTS.get(f.get('test_id', '')), who(f)
    if t is None:
        return fail('This test is not available')
    if uid not in ACC:
        return fail('Please log in to take this test')
    if not unlocked(t, uid):
        return fail('This test is locked. Join the test series to take it.')
    COUNT['ttaken'] += 1
    while str(COUNT['ttaken']) in ATT:    # ids a client kept from an earlier run of the server
        COUNT['ttaken'] += 1
    ttaken = str(COUNT['ttaken'])
    ISSUED[ttaken] = (uid, t['id'])
    return test_json_of(t, ttaken)


@route('exam_prep.php/zip_images')
def zip_images(f, q):
    t = TESTS.get(f.get('test_id', ''))
    if t is None:
        return fail('This test is not available')
    if not images_of(t):
        return fail('No images')
    return ok(link='%s/app/zips/%s_images.zip' % (HOST, t['id']))


def zip_of(tid):
    t = TESTS.get(tid)
    if t is None or not images_of(t):
        return None
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as z:
        for path in images_of(t):
            with open(os.path.join(DATA, 'img', os.path.basename(path)), 'rb') as img:
                z.writestr(path, img.read())
    return buf.getvalue()


def web_test_page(qs):
    t, uid = TESTS.get(qs.get('test_id', '')), qs.get('user_id', '')
    if t is None:
        return '<html><body><p>This test is not available.</p></body></html>'
    if not unlocked(t, uid):
        return '<html><body><h3>%s</h3><p>This test is locked. Join the test series to take it.</p></body></html>' % html.escape(t['name'])
    out = ['<html><head><meta charset="utf-8"><title>%s</title></head><body><h3>%s</h3><p>%d questions, %s</p>' % (
        html.escape(t['name']), html.escape(t['name']), len(questions(t)), fmt_time(sum(s['time'] for s in t['sections'])))]
    n = 0
    for s in t['sections']:
        out.append('<h4>%s (right answer +%s, wrong answer %s)</h4><ol start="%d">' % (
            html.escape(s['name']), num(s['correct']), num(-s['incorrect']), n + 1))
        for qu in s['q']:
            n += 1
            opts = ''.join('<li><label><input type="radio" name="q%s">%s</label></li>' % (qu['id'], html.escape(o)) for o in qu['o'][0])
            out.append('<li>%s%s<ul style="list-style:none">%s</ul></li>' % (
                qu.get('p', '') if qu.get('p', '&nbsp;') != '&nbsp;' else '', qu['q'], opts))
        out.append('</ol>')
    return ''.join(out) + '</body></html>'


# ---------------------------------------------------------------- attempts and scoring

def is_right(qu, given):
    t, a = qu['t'], qu['a']
    if t == 1:
        return sorted(given) == sorted(a)
    if t in (8, 10):
        try:
            return [int(x) for x in given.split('^')] == [int(x) for x in a.split('^')]
        except ValueError:
            return False
    if t == 3:
        return ' '.join(given.split()).lower() == ' '.join(a.split()).lower()
    return given == a


def score(t, given):
    """given: question_id -> (answer, seconds). Each question is marked from the server's data."""
    rows = []
    for si, s in enumerate(t['sections']):
        for qu in s['q']:
            ans, secs = given.get(str(qu['id']), ('u', 0))
            ans = str(ans).strip() or 'u'
            res = 0 if ans.lower() == 'u' else 1 if is_right(qu, ans) else 2
            rows.append(dict(qid=str(qu['id']), sec=si, topic=qu.get('topic', ''), given=ans, time=secs, res=res,
                             marks=s['correct'] if res == 1 else -s['incorrect'] if res == 2 else 0))
    return rows


def totals(rows):
    return dict(score=round(sum(r['marks'] for r in rows), 2), correct=sum(r['res'] == 1 for r in rows),
                attempted=sum(r['res'] != 0 for r in rows), total=len(rows), time=sum(r['time'] for r in rows))


@route('exam_prep.php/SubmitTestJson')
def submit_test_json(f, q):
    raw = f.get('json', '')
    try:
        j = json.loads(raw if raw.lstrip().startswith('{') else unquote_plus(raw))
    except ValueError:
        return fail('The test data could not be read')
    ttaken = str(f.get('ttakenid') or j.get('ttakenId', ''))
    uid = str(f.get('uid') or j.get('user_id', ''))
    tid = str(j.get('test_id', ''))
    if ttaken in ATT:
        a = ATT[ttaken]
        return ok(message='Already uploaded') if (a['user'], a['test']) == (uid, tid) else fail('Invalid Argument')
    if not ttaken or ISSUED.get(ttaken, (uid, tid)) != (uid, tid) or tid not in TESTS or uid not in ACC:
        return fail('Invalid Argument')
    given = {str(x.get('question_id')): (x.get('answer_given', 'u'), to_int(x.get('time'), 0)) for x in j.get('questions', [])}
    t = TESTS[tid]
    rows = score(t, given)
    lang = 2 if f.get('lang_id') == '2' or str(j.get('language', '')).lower() in ('2', 'hindi') else 1
    a = dict(ttaken=ttaken, test=tid, user=uid, when=dt.datetime.now(), lang=lang, rows=rows, rating=0, comment='',
             rated_at='', max=sum(s['correct'] * len(s['q']) for s in t['sections']), **totals(rows))
    ATT[ttaken] = a
    ISSUED.pop(ttaken, None)
    rating, comment = PENDING.pop(ttaken, (to_float(j.get('rating')), str(j.get('comment') or '')))
    rate(a, rating, comment)
    return ok(message='Test uploaded', score=num(a['score']))


def to_float(s):
    try:
        return float(s)
    except (TypeError, ValueError):
        return 0.0


def rate(a, rating, comment):
    if 0 < rating <= 5:
        a.update(rating=rating, comment='' if comment.strip().upper() == 'NA' else comment.strip(),
                 rated_at=dt.datetime.now().strftime('%Y-%m-%d %H:%M:%S'))


def seed_attempt(s):
    """An attempt of the seed data ({"user", "test", "rating", "comment", "days" ago, and optionally
    "answers" {question id: answer} each taking "secs" seconds}), unanswered where it gives no answers."""
    t, when = TESTS[s['test']], dt.datetime.now() - dt.timedelta(days=s.get('days', 0))
    COUNT['ttaken'] += 1
    rows = score(t, {q: (a, s.get('secs', 0)) for q, a in s.get('answers', {}).items()})
    a = ATT[str(COUNT['ttaken'])] = dict(
        ttaken=str(COUNT['ttaken']), test=t['id'], user=str(s['user']), when=when, lang=1, rows=rows, rating=0,
        comment='', rated_at='', max=sum(x['correct'] * len(x['q']) for x in t['sections']), **totals(rows))
    rate(a, float(s.get('rating', 0)), s.get('comment', ''))
    a['rated_at'] = a['rated_at'] and when.strftime('%Y-%m-%d %H:%M:%S')


@route('exam_prep.php/test_rating', '*/test_rating')
def test_rating(f, q):
    ttaken, rating, comment = f.get('ttakenid', ''), to_float(f.get('rating')), f.get('comment', '')
    if not 0 < rating <= 5:
        return fail('Please give the test a rating of 1 to 5 stars')
    if len(comment) > 250:
        return fail('Please keep the review under 250 characters')
    if ttaken in ATT:
        rate(ATT[ttaken], rating, comment)
    elif ttaken in ISSUED:
        PENDING[ttaken] = (rating, comment)
    else:
        return fail('This attempt was not found')
    return ok(message='Thank you for rating this test')


def attempt(ttaken):
    return ATT.get(ttaken or '')


NO_ATTEMPT = 'The result of this attempt is not available yet. It appears once the test is uploaded.'


def percentile(a):
    others = attempts_of(a['test'])
    return round(100 * sum(o['score'] <= a['score'] for o in others) / len(others))


def pct(part, whole):
    return 100.0 * part / whole if whole else 0.0


@route('exam_prep.php/score_card')
def score_card(f, q):
    a = attempt(f.get('test_taken_id'))
    if a is None:
        return fail(NO_ATTEMPT)
    return ok(score=num(a['score']), accuracy='%.2f%%' % pct(a['correct'], a['attempted']),
              percentage='%.2f%%' % pct(max(a['score'], 0), a['max']), percentile=percentile(a), correct=a['correct'],
              total_que=a['total'], attempt=a['attempted'], avg_time_per_que=fmt_time(a['time'] / max(a['total'], 1)),
              max_score=num(a['max']), rating=max(1, round(a['rating'])) if a['rating'] else 0)


@route('exam_prep.php/score_card_gmat')
def score_card_gmat(f, q):
    a = attempt(f.get('ttaken_id'))
    if a is None:
        return fail(NO_ATTEMPT)
    t = TESTS[a['test']]
    if not t.get('mock'):
        return fail('A score card is made only for mock tests')
    names = [s['name'].lower() for s in t['sections']]
    parts = {}
    for key, word, default in (('verbal', 'verbal', 0), ('quantitative', 'quant', 1)):
        si = next((i for i, n in enumerate(names) if word in n), min(default, len(names) - 1))
        rows, s = [r for r in a['rows'] if r['sec'] == si], t['sections'][si]
        sc = sum(r['marks'] for r in rows)
        parts.update({key + '_score': num(sc), key + '_attempted': sum(r['res'] != 0 for r in rows),
                      key + '_correct': sum(r['res'] == 1 for r in rows),
                      key + '_scaled_score': round(6 + 45 * max(sc, 0) / (s['correct'] * len(s['q'])))})
    total = 200 + 10 * round(60 * max(a['score'], 0) / a['max'])
    return ok(score=[dict(total=total, **parts)])


def subscribed(f, a):
    return is_paid(who(f) or a['user'])


@route('exam_prep.php/section_wise_analysis')
def section_wise_analysis(f, q):
    a = attempt(f.get('testtaken_id'))
    if a is None:
        return fail(NO_ATTEMPT)
    if not subscribed(f, a):
        return ok(user_subscribed=0, message=SUBSCRIBE)
    out = []
    for i, s in enumerate(TESTS[a['test']]['sections']):
        rows = [r for r in a['rows'] if r['sec'] == i]
        out.append(dict(sec_name=s['name'], sec_attempt=str(sum(r['res'] != 0 for r in rows)),
                        sec_correct=str(sum(r['res'] == 1 for r in rows)), sec_score=num(sum(r['marks'] for r in rows)),
                        sec_timetaken=fmt_time(sum(r['time'] for r in rows)), sec_ques=str(len(rows)), sec_num=str(i + 1)))
    return ok(user_subscribed=1, sections=out)


@route('exam_prep.php/time_wise_analysis')
def time_wise_analysis(f, q):
    a = attempt(f.get('ttakenid'))
    if a is None:
        return fail(NO_ATTEMPT)
    if not subscribed(f, a):
        return ok(user_subscribed=0, message=SUBSCRIBE)
    everyone = attempts_of(a['test'])
    avg = {r['qid']: sum(r2['time'] for o in everyone for r2 in o['rows'] if r2['qid'] == r['qid']) / len(everyone)
           for r in a['rows']}
    saved = sum(avg[r['qid']] - r['time'] for r in a['rows'] if r['time'] < avg[r['qid']])
    return ok(user_subscribed=1, saved_time=fmt_time(saved), time_analysis=[
        dict(que_no=i + 1, topic_name=r['topic'], time=fmt_time(r['time']), saved=1 if r['time'] < avg[r['qid']] else 0,
             average_time=fmt_time(avg[r['qid']])) for i, r in enumerate(a['rows'])])


@route('exam_prep.php/get_user_answers')
def get_user_answers(f, q):
    a = attempt(f.get('ttakenid'))
    if a is None:
        return fail(NO_ATTEMPT)
    return ok(user_subscribed=1, lang_id=a['lang'], test_id=a['test'],
              resume={r['qid']: {'answer': r['given'], 'answered': str(r['res'])} for r in a['rows']})


@route('exam_prep.php/friendsInCommon')
def friends_in_common(f, q):
    uid, tid = who(f), f.get('test_id', '')
    mine = user_attempts(uid, tid)
    if not mine:
        return fail('Take this test to compare yourself with the topper')
    if not is_paid(uid):
        return ok(user_subscribed=0, message=SUBSCRIBE)
    you = max(mine, key=lambda a: (a['score'], -a['time']))
    top = max(attempts_of(tid), key=lambda a: (a['score'], -a['time']))

    def pick(fn):
        return {'you': fn(you), 'topper': fn(top)}
    pic = lambda a: ACC.get(a['user'], {}).get('pic') or HOST + '/app/images/avatar.png'
    return ok(user_subscribed=1, topper_name=ACC.get(top['user'], {}).get('name', ''), image=pick(pic),
              percentile=pick(percentile), score=pick(lambda a: num(a['score'])),
              avg_time=pick(lambda a: fmt_time(a['time'] / max(a['total'], 1))),
              accuracy=pick(lambda a: '%.2f%%' % pct(a['correct'], a['attempted'])),
              graph={'you': "'You', %d, %d, %s" % (you['attempted'], you['correct'], num(you['score'])),
                     'topper': "'Topper', %d, %d, %s" % (top['attempted'], top['correct'], num(top['score']))})


@route('exam_prep.php/test_history')
def test_history(f, q):
    uid = who(f)
    cat, sub = f.get('category_id', ''), f.get('sub_cat_id', '')
    try:
        lo = dt.date.fromisoformat(f['from_date']) if f.get('from_date') else dt.date.min
        hi = dt.date.fromisoformat(f['to_date']) if f.get('to_date') else dt.date.max
    except ValueError:
        return fail('Please choose valid dates')
    rows = [a for a in reversed(user_attempts(uid)) if (not cat or TESTS[a['test']].get('category') == cat)
            and (not sub or TESTS[a['test']].get('subcat') == sub) and lo <= a['when'].date() <= hi]
    if not rows:
        return fail('You have not taken any test yet' if not (sub or f.get('from_date') or f.get('to_date'))
                    else 'No tests taken for this choice')
    rows, page, pages = page_of(rows, to_int(f.get('current_page'), 1), PAGE)
    out = []
    for a in rows:
        t = TESTS[a['test']]
        p = round(pct(max(a['score'], 0), a['max']), 2)
        out.append(dict(test_name=t['name'], testid=t['id'], handle=t.get('handle', 1), ttakenid=a['ttaken'],
                        link='%s/app/test_platform/html.php?test_id=%s' % (HOST, t['id']),
                        total_time=sum(s['time'] for s in t['sections']), added_date=a['when'].strftime('%d %b %Y'),
                        tot_attempt=str(a['attempted']), tot_correct=str(a['correct']), score=num(a['score']), max_score=num(a['max']),
                        category_id=t.get('category', ''), isMock=str(t.get('mock', 0)), percentage=p,
                        graph_data='%s<br>Score: %s/%s<br>Percentage: %s%%' % (t['name'], num(a['score']), num(a['max']), num(p)),
                        category_name=category_name(t.get('category', '')), lang=a['lang'], section_cnt=len(t['sections'])))
    return ok(current_page=page, total_pages=pages, test_history=out)


@route('gensetSimilarSoftware.php')
def genset_similar(f, q):
    uid = who(f)
    src = [TESTS.get(i.strip()) for i in f.get('testids', '').split(',') if i.strip()]
    if not src or None in src or uid not in ACC:
        return dict(success=0, msg='These tests were not found', message='These tests were not found')
    if not all(unlocked(t, uid) for t in src):
        return dict(success=0, msg='Join the test series to practise these tests', message='Locked')
    if any(t.get('handle', 1) != 1 for t in src):
        return ok(handle=0, testid=src[0]['id'], lang=src[0].get('lang', 1), isMock=0)
    COUNT['gen'] += 1
    rnd = random.Random(COUNT['gen'])
    sections = {}
    for t in src:
        for s in t['sections']:
            sec = sections.setdefault(s['name'], dict(s, q=[]))
            sec['q'] += [qu for qu in s['q'] if qu not in sec['q']]
    for s in sections.values():
        rnd.shuffle(s['q'])
    tid = 'gen%d' % COUNT['gen']
    first = src[0]
    TESTS[tid] = dict(id=tid, name='Similar to ' + ', '.join(t['name'] for t in src), date=today().isoformat(),
                      free=1, handle=1, lang=min(t.get('lang', 1) for t in src), mock=0, owner=uid,
                      sections=list(sections.values()), **{k: first[k] for k in ('product', 'subcat', 'level', 'category') if k in first})
    return ok(handle=1, testid=tid, lang=TESTS[tid]['lang'], isMock=0, test_name=TESTS[tid]['name'])


# ---------------------------------------------------------------- HTTP

def multipart(raw, ctype):
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    form, files = {}, {}
    if not m:
        return form, files
    for part in raw.split(b'--' + m.group(1).encode())[1:]:
        if part.startswith(b'--'):
            break
        head, _, data = part.partition(b'\r\n\r\n')
        data = data[:-2] if data.endswith(b'\r\n') else data
        h = head.decode('utf-8', 'replace')
        name, fn = re.search(r'name="([^"]*)"', h), re.search(r'filename="([^"]*)"', h)
        ct = re.search(r'Content-Type:\s*(\S+)', h, re.I)
        if name and fn:
            files[name.group(1)] = (fn.group(1), ct.group(1) if ct else '', data)
        elif name:
            form.setdefault(name.group(1), data.decode('utf-8', 'replace'))
    return form, files


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        pass

    def read_body(self):
        if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
            out = b''
            while True:
                n = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if n == 0:
                    while self.rfile.readline() not in (b'\r\n', b'\n', b''):
                        pass
                    return out
                out += self.rfile.read(n)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def reply(self, code, data, ctype='application/json; charset=utf-8'):
        if not isinstance(data, bytes):
            data = (json.dumps(data) if isinstance(data, (dict, list)) else data).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.send_header('token', secrets.token_hex(16))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(data)

    def do_POST(self):
        self.serve(self.read_body())

    def do_GET(self):
        self.serve(b'')

    do_HEAD = do_GET

    def serve(self, raw):
        u = urlsplit(self.path)
        path = u.path or '/'
        qs = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        ctype, files = self.headers.get('Content-Type', ''), {}
        if ctype.startswith('multipart/'):
            form, files = multipart(raw, ctype)
        else:
            form = {k: v[0] for k, v in parse_qs(raw.decode('utf-8', 'replace'), keep_blank_values=True).items()}
        try:
            with LOCK:
                got = self.dispatch(path, form or dict(qs), qs, files)
        except Exception as e:  # a fault in one service must not stop the server
            traceback.print_exc()
            got = (500, fail('Server error: %s' % e))
        self.reply(*got) if isinstance(got, tuple) else self.reply(200, got)

    def dispatch(self, path, form, qs, files):
        m = re.search(r'/([\w.-]+\.php)(?:/([\w-]+))?', path)
        if m and m.group(1) == 'html.php':
            return 200, web_test_page(qs), 'text/html; charset=utf-8'
        if m:
            fn = ROUTES.get('%s/%s' % m.groups()) if m.group(2) else ROUTES.get(m.group(1))
            fn = fn or ROUTES.get('*/%s' % m.group(2))
            if fn is browse_image:
                return fn(form, qs, files)
            if fn:
                return fn(form, qs)
        static = re.fullmatch(r'/app/(images|profile_pics|zips)/([\w.-]+)|/gk/post/(\w+)', path)
        if static and static.group(1) == 'images' and os.path.isfile(os.path.join(DATA, 'img', static.group(2))):
            with open(os.path.join(DATA, 'img', static.group(2)), 'rb') as img:
                return 200, img.read(), 'image/png'
        if static and static.group(1) == 'profile_pics' and static.group(2) in PICS:
            data, ctype = PICS[static.group(2)]
            return 200, data, ctype
        if static and static.group(1) == 'zips':
            data = zip_of(static.group(2).split('_')[0])
            if data:
                return 200, data, 'application/zip'
        if static and static.group(3):
            p = next((p for p in SEED['gk_posts'] if p['id'] == static.group(3)), None)
            if p:
                return 200, gk_page(p), 'text/html; charset=utf-8'
        return 404, fail('Unknown service %s' % path)


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument('--port', type=int, default=8099)
    ap.add_argument('--data', help='extra seed JSON merged into stubs/data/seed.json')
    args = ap.parse_args()
    load(args.data)
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    server.daemon_threads = True
    print('serving on %d' % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
