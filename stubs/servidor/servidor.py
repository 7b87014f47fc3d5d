"""Stand-in for the statistics institute's server, which cannot be had: a small HTTP server that
answers the app's requests from the data in datos.py (Python 3 standard library only).

Start:  python3 stubs/servidor/servidor.py [port [uploads_directory]]
        (default 127.0.0.1:8089, uploads kept in <tmp>/servidor_ine_subidas). Run the app (JVM) with
        -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8089: the request line then holds the absolute URL
        (hosts servidor.example, survey.example), whose path and query pick the answer.

GET  .../c_export/index_prueba?serie=IMEI        everything a tablet needs (first download)
GET  .../c_export/asignacion?serie=IMEI          its assignment: movements, UPMs, blocks, previous round
GET  .../c_export/boleta_prueba?serie=IMEI       the questionnaire
GET  .../c_export/boleta_observada_prueba?serie=IMEI&id_inhabilitado=1,2&id_movimiento=..
                                                 the disabled forms as consolidated, with their observations
     Each is a zip with one .sql file, one statement per line, run by the app in one transaction.
     An unknown serie gets 403 with the message as text.
POST .../c_sqlite/zip         (multipart "file": zip of the tablet's database "sice") kept and consolidated
POST .../c_sqlite/zip_carto   (multipart "file": zip of a cartography .sqlite) kept
GET  http://survey.example/ece/apk/sice.apk, and the cartography PDF of each UPM (cat_upm.url_pdf).

Data (project 1 "ENCUESTA CONTINUA DE EMPLEO", department 2, unlock code 4471):
  login     password  role                   brigade  tablet IMEI
  jperez    super123  Supervisor de Brigada  LPZ-01   356938035643809
  mquispe   encu123   Encuestador            LPZ-01   356938035643817
  rcondori  super456  Supervisor de Brigada  LPZ-02   356938035643825
  lmamani   encu456   Encuestador            LPZ-02   356938035643833
  A tablet receives the users of its brigade (so mquispe on ...809 is "not assigned to this device").
  UPMs of brigade LPZ-01 (brigade LPZ-02 has none): 101 020110001 (first visit, panel 0),
  102 020110002 (revisit 1, with the previous round: 3 dwellings, 2 households, 4 persons),
  103 020110003 (additional UPM of 101, first visit). Household folio: UPM-NNN + DV_02 (e.g. 020110001-0011).
  Once a concluded household is consolidated, folios 020110001-0011 and 020110002-0011 get a
  supervisor's observation (see datos.OBSERVACIONES_SUPERVISOR).
"""
import hashlib
import io
import os
import re
import sqlite3
import sys
import tempfile
import threading
import time
import unicodedata
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

sys.dont_write_bytecode = True
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import datos as D  # noqa: E402

TIPOS = ['Abierta', 'Cerrada', 'Numero', 'Decimal', 'Multiple', 'Autogenerado', 'Fecha', 'MesAnio', 'Gps', 'Formula',
         'Fotografia', 'Informante', 'Cantidad', 'RespuestaBucle', 'HoraMinuto', 'Autocompletar', 'ValorTipo',
         'Prioridad', 'Memoria', 'InformanteMultiple', 'SeleccionKish']
ESPECIALES = {'997': ('No aplica', 'NOAPLICA'), '998': ('Se niega', 'SENIEGA'), '999': ('No sabe', 'NOSABE')}
PREGUNTA = {p['codigo_pregunta']: p for p in D.PREGUNTAS}
CATALOGO_ID = {(c, cod): i + 1 for i, (c, cod) in enumerate((c, f[0]) for c in D.CATALOGOS for f in D.CATALOGOS[c])}
CATALOGOS_BOLETA = [c for c in D.CATALOGOS if c not in {u['codigo'] for u in D.UPMS}]

SUBIDAS = None
BLOQUEO = threading.Lock()
ALMACEN = {}          # serie -> {'enc_informante': {id: fila}, 'enc_encuesta': {id: fila}}
OBSERVACIONES = {}    # (serie, id_observacion) -> (serie, fila)


class Rechazo(Exception):
    def __init__(self, estado, mensaje):
        super().__init__(mensaje)
        self.estado = estado


# ---------- SQL ----------

def literal(v):
    if v is None:
        return 'NULL'
    if isinstance(v, (int, float)):
        return repr(v)
    return "'" + str(v).replace("'", "''").replace('\r', "' || char(13) || '").replace('\n', "' || char(10) || '") + "'"


def insert(tabla, fila):
    return 'INSERT INTO %s (%s) VALUES (%s)' % (tabla, ', '.join(fila), ', '.join(literal(v) for v in fila.values()))


def lista(valores):
    return '(' + ', '.join(literal(v) for v in valores) + ')'


def creado(**fila):
    fila.update(apiestado=fila.get('apiestado', 'ELABORADO'), usucre='admin', feccre=D.FECHA)
    return fila


# ---------- rows from the data ----------

def tablet(consulta):
    serie = consulta.get('serie', [''])[0]
    for id_tablet, imei in D.TABLETS:
        if imei == serie:
            return id_tablet, serie
    raise Rechazo(403, 'El dispositivo %s no está registrado en el sistema. Solicite su asignación al supervisor.' % serie)


def serie_de_movimiento(id_movimiento):
    for m in D.MOVIMIENTOS:
        if m[0] == id_movimiento:
            id_tablet = next(a[2] for a in D.ASIGNACIONES if a[0] == m[1])
            return next(t[1] for t in D.TABLETS if t[0] == id_tablet)
    return None


def sql_usuarios(id_tablet):
    brigadas = {a[3] for a in D.ASIGNACIONES if a[2] == id_tablet}
    asignaciones = [a for a in D.ASIGNACIONES if a[3] in brigadas]
    usuarios = {a[1] for a in asignaciones}
    res = [insert('seg_rol', creado(id_rol=r, descripcion=d)) for r, d in D.ROLES]
    res += [insert('ope_brigada', creado(id_brigada=b, codigo_brigada=c)) for b, c in D.BRIGADAS if b in brigadas]
    res += [insert('ope_tablet', creado(id_tablet=t, imei=i)) for t, i in D.TABLETS if t in {a[2] for a in asignaciones}]
    for u, login, clave, nombre, paterno, depto, rol in D.USUARIOS:
        if u in usuarios:
            res.append(insert('seg_usuario', creado(id_usuario=u, login=login, password=hashlib.md5(clave.encode()).hexdigest(),
                                                    nombre=nombre, paterno=paterno, id_departamento=depto)))
            res.append(insert('seg_usuariorestriccion', creado(id_usuariorestriccion=u, id_usuario=u, id_rol=rol)))
    return res + sql_asignaciones(asignaciones)


def sql_asignaciones(asignaciones):
    return [insert('ope_asignacion', creado(id_asignacion=a, id_usuario=u, id_tablet=t, id_brigada=b, id_proyecto=1))
            for a, u, t, b in asignaciones]


def sql_catalogo(nombre):
    return [insert('cat_catalogo', creado(id_catalogo=CATALOGO_ID[(nombre, c)], catalogo=nombre, codigo=c, descripcion=d))
            for c, d in D.CATALOGOS[nombre]]


def sql_boleta():
    res = [insert('ope_proyecto', creado(**D.PROYECTO))]
    res += [insert('cat_tipo_obs', creado(id_tipo_obs=t, descripcion=d)) for t, d in D.TIPOS_OBS]
    res += [insert('enc_seccion', creado(id_seccion=s, id_proyecto=1, id_nivel=n, codigo=c, seccion=t, abierta=a))
            for s, n, c, t, a in D.SECCIONES]
    for p in D.PREGUNTAS:
        fila = dict(id_pregunta=p['id_pregunta'], id_proyecto=1, id_nivel=p['id_nivel'], id_seccion=p['id_seccion'],
                    codigo_pregunta=p['codigo_pregunta'], pregunta=p['pregunta'], ayuda=None, instruccion=None,
                    id_tipo_pregunta=TIPOS.index(p['tipo']), minimo=0, maximo=0, catalogo=None, longitud=0, bucle=0,
                    variable_bucle=None, codigo_especifique=None, mostrar_ventana=p.get('ventana', 0), variable=None,
                    codigo_especial=0, formula=None, rpn_formula=None, regla=None, rpn=None, mensaje=None, revision=None)
        fila.update((k, v) for k, v in p.items() if k in fila)
        res.append(insert('enc_pregunta', creado(**fila)))
        for k, opcion in enumerate(p.get('opciones', []), 1):
            res.append(insert('enc_respuesta', creado(id_respuesta=p['id_pregunta'] * 100 + k, id_pregunta=p['id_pregunta'],
                                                      codigo=opcion[0], respuesta=opcion[1],
                                                      factor=opcion[2] if len(opcion) > 2 else None)))
    for f, origen, destino, orden, regla, rpn in D.FLUJOS:
        res.append(insert('enc_flujo', creado(id_flujo=f, id_proyecto=1, id_pregunta=PREGUNTA[origen]['id_pregunta'],
                                              id_pregunta_destino=destino if destino == -2 else PREGUNTA[destino]['id_pregunta'],
                                              orden=orden, regla=regla, rpn=rpn)))
    res += [insert('enc_regla', creado(id_regla=r, id_proyecto=1, regla=js)) for r, js in D.REGLAS]
    for nombre in CATALOGOS_BOLETA:
        res += sql_catalogo(nombre)
    columnas = ['id_seleccion', 'urbano', 'nro_viviendas'] + ['viv%02d' % k for k in range(1, 13)]
    res += [insert('cat_seleccion', creado(**dict(zip(columnas, fila)))) for fila in D.seleccion()]
    return res


def respuesta_anterior(p, valor, upm):
    """(id_respuesta, codigo_respuesta, respuesta, apiestado) of a previous answer, as the app stores it."""
    tipo = p['tipo']
    if valor in ESPECIALES:
        return (-1 if tipo == 'Cerrada' else 0), valor, ESPECIALES[valor][0], ESPECIALES[valor][1]
    if p['codigo_pregunta'] == 'A_01a':
        u = next(u for u in D.UPMS if u['codigo'] == valor)
        texto = valor + (' Adicional' if u['id_tipo'] == 2 else ' Titular')
        return u['id_upm'], texto, texto, 'ELABORADO'
    if tipo == 'Cerrada':
        k = next(k for k, o in enumerate(p['opciones'], 1) if o[0] == valor)
        return p['id_pregunta'] * 100 + k, valor, p['opciones'][k - 1][1], 'ELABORADO'
    if tipo == 'Autocompletar':
        catalogo = upm['codigo'] if p['codigo_pregunta'] in ('A_01', 'A_01mu') else p['catalogo']
        return 0, valor, dict(D.CATALOGOS[catalogo])[valor], 'ELABORADO'
    if tipo in ('Abierta', 'Memoria'):
        return 0, str(len(valor)), valor, 'ELABORADO'
    return 0, valor, valor, 'ELABORADO'


def sql_anterior(informantes, sufijo, id_upms, primer_id):
    res = []
    id_encuesta = primer_id
    for inf in informantes:
        if inf['upm'] not in id_upms:
            continue
        upm = next(u for u in D.UPMS if u['id_upm'] == inf['upm'])
        respuestas = []
        for n, r in enumerate(inf['respuestas'], 1):
            id_resp, codigo, texto, estado = respuesta_anterior(PREGUNTA[r[0]], r[1], upm)
            id_encuesta += 1
            respuestas.append(creado(
                id_encuesta=id_encuesta, id_informante=inf['id'], id_movimiento=9000 + inf['upm'] % 100,
                id_pregunta=PREGUNTA[r[0]]['id_pregunta'], id_respuesta=id_resp, codigo_respuesta=codigo, respuesta=texto,
                observacion=None, fila=1, id_last=r[2] if len(r) > 2 else n, apiestado=estado))
        # A dwelling's description joins its answers, as the listing does.
        descripcion = inf['descripcion'] or ''.join(e['respuesta'] + ' ' for e in respuestas
                                                    if e['codigo_respuesta'] not in ESPECIALES)
        res.append(insert('enc_informante' + sufijo, creado(
            id_informante=inf['id'], id_informante_padre=inf['padre'], id_upm=inf['upm'], id_nivel=inf['nivel'],
            id_movimiento=9000 + inf['upm'] % 100, codigo=inf['codigo'], descripcion=descripcion, apiestado=inf['estado'])))
        res += [insert('enc_encuesta' + sufijo, e) for e in respuestas]
    return res


def sql_asignacion(id_tablet):
    asignaciones = [a for a in D.ASIGNACIONES if a[2] == id_tablet]
    movimientos = [m for m in D.MOVIMIENTOS if m[1] in {a[0] for a in asignaciones}]
    id_upms = {m[2] for m in movimientos}
    res = [insert('ope_movimiento', creado(id_movimiento=m, id_asignacion=a, id_upm=u, gestion=2026, mes=12, revisita=r,
                                           gestion_ope=2026, trimestre_ope=4)) for m, a, u, r in movimientos]
    for u in D.UPMS:
        if u['id_upm'] in id_upms:
            res.append(insert('cat_upm', creado(id_proyecto=1, id_departamento=2, url_pdf=D.CARTOGRAFIA % u['codigo'], **u)))
            res += sql_catalogo(u['codigo'])
    res += sql_anterior(D.ANTERIOR, '_anterior', id_upms, 70000)
    res += sql_anterior(D.PRIMERO, '_anterior_primero', id_upms, 80000)
    return res


def sql_observaciones(serie, condicion=lambda fila: True):
    filas = [f for s, f in OBSERVACIONES.values() if s == serie and condicion(f)]
    if not filas:
        return []
    return ['DELETE FROM enc_observacion WHERE id_observacion IN ' + lista(f['id_observacion'] for f in filas)] + \
        [insert('enc_observacion', f) for f in filas]


BORRAR_ASIGNACION = [
    'DELETE FROM enc_encuesta_anterior', 'DELETE FROM enc_informante_anterior',
    'DELETE FROM enc_encuesta_anterior_primero', 'DELETE FROM enc_informante_anterior_primero',
    'DELETE FROM cat_catalogo WHERE catalogo IN (SELECT codigo FROM cat_upm)', 'DELETE FROM cat_upm',
    'DELETE FROM ope_movimiento']
BORRAR_BOLETA = ['DELETE FROM ope_proyecto', 'DELETE FROM cat_tipo_obs', 'DELETE FROM enc_seccion', 'DELETE FROM enc_pregunta',
                 'DELETE FROM enc_respuesta', 'DELETE FROM enc_flujo', 'DELETE FROM enc_regla', 'DELETE FROM cat_seleccion',
                 'DELETE FROM cat_catalogo WHERE catalogo IN ' + lista(CATALOGOS_BOLETA)]


def index_prueba(consulta):
    id_tablet, serie = tablet(consulta)
    borrar = ['DELETE FROM ' + t for t in ('seg_rol', 'seg_usuario', 'seg_usuariorestriccion', 'ope_brigada', 'ope_tablet',
                                           'ope_asignacion')]
    return BORRAR_ASIGNACION + BORRAR_BOLETA + borrar + sql_usuarios(id_tablet) + sql_boleta() + sql_asignacion(id_tablet) + \
        sql_observaciones(serie)


def asignacion(consulta):
    id_tablet, _ = tablet(consulta)
    borrar = ['DELETE FROM ope_asignacion WHERE id_tablet = %d' % id_tablet]
    return BORRAR_ASIGNACION + borrar + sql_asignaciones([a for a in D.ASIGNACIONES if a[2] == id_tablet]) + \
        sql_asignacion(id_tablet)


def boleta_prueba(consulta):
    tablet(consulta)
    return BORRAR_BOLETA + sql_boleta()


def enteros(consulta, clave):
    return {int(v) for v in re.findall(r'\d+', consulta.get(clave, [''])[0])}


def boleta_observada(consulta):
    """The disabled forms picked by id_inhabilitado, with their persons and answers as last
    consolidated, and their observations; the household stays INHABILITADO for habilitaBoletas."""
    id_tablet, serie = tablet(consulta)
    ids, movimientos = enteros(consulta, 'id_inhabilitado'), enteros(consulta, 'id_movimiento')
    almacen = ALMACEN.get(serie, {'enc_informante': {}, 'enc_encuesta': {}})
    formas = [f for f in almacen['enc_informante'].values() if f['id_informante'] in ids and f['id_nivel'] == 1
              and (not movimientos or f['id_movimiento'] in movimientos)]
    ids = {f['id_informante'] for f in formas}
    informantes = formas + [f for f in almacen['enc_informante'].values() if f['id_informante_padre'] in ids]
    todos = [f['id_informante'] for f in informantes]
    if not todos:
        return []
    res = ['DELETE FROM enc_observacion WHERE id_tab_informante IN ' + lista(ids),
           'DELETE FROM enc_encuesta WHERE id_informante IN ' + lista(todos),
           'DELETE FROM enc_informante WHERE id_informante IN ' + lista(todos)]
    res += [insert('enc_informante', dict(f, apiestado='INHABILITADO') if f['id_informante'] in ids else f) for f in informantes]
    res += [insert('enc_encuesta', e) for e in almacen['enc_encuesta'].values() if e['id_informante'] in todos]
    return res + sql_observaciones(serie, lambda o: o['id_tab_informante'] in ids)


# ---------- uploads ----------

def guardar_subida(nombre, datos):
    ruta = os.path.join(SUBIDAS, time.strftime('%Y%m%d_%H%M%S_') + str(time.time_ns() % 1000000) + '_' + os.path.basename(nombre))
    with open(ruta, 'wb') as f:
        f.write(datos)
    return ruta


def archivo_multipart(cabecera, cuerpo):
    limite = re.search(r'boundary="?([^";]+)"?', cabecera or '')
    if limite:
        for parte in cuerpo.split(b'--' + limite.group(1).encode())[1:-1]:
            cabeceras, _, datos = parte.partition(b'\r\n\r\n')
            campo = re.search(rb'name="([^"]*)"', cabeceras)
            if campo and campo.group(1) == b'file':
                nombre = re.search(rb'filename="([^"]*)"', cabeceras)
                return (nombre.group(1).decode() if nombre else 'archivo.zip'), datos[:-2] if datos.endswith(b'\r\n') else datos
    raise Rechazo(400, 'No se recibió el archivo (campo "file").')


def leer_zip(datos, condicion, mensaje):
    try:
        with zipfile.ZipFile(io.BytesIO(datos)) as z:
            nombres = [n for n in z.namelist() if condicion(n)]
            if nombres:
                return nombres[0], z.read(nombres[0])
    except zipfile.BadZipFile:
        pass
    raise Rechazo(400, mensaje)


def consolidar(nombre, datos):
    _, base = leer_zip(datos, lambda n: n.split('/')[-1] == 'sice',
                       'Archivo inválido: el zip no contiene la base de datos "sice".')
    with tempfile.TemporaryDirectory() as directorio:
        ruta = os.path.join(directorio, 'sice')
        with open(ruta, 'wb') as f:
            f.write(base)
        try:
            con = sqlite3.connect(ruta)
            con.row_factory = sqlite3.Row
            tablas = {t: [dict(r) for r in con.execute('SELECT * FROM ' + t)]
                      for t in ('enc_informante', 'enc_encuesta', 'enc_observacion')}
            con.close()
        except sqlite3.DatabaseError as e:
            raise Rechazo(400, 'Archivo inválido: %s.' % e)
    guardar_subida(nombre, datos)
    with BLOQUEO:
        nuevo = {}
        for f in tablas['enc_informante']:
            serie = serie_de_movimiento(f['id_movimiento'])
            if serie:
                nuevo.setdefault(serie, {'enc_informante': {}, 'enc_encuesta': {}})['enc_informante'][f['id_informante']] = f
        for e in tablas['enc_encuesta']:
            for serie, almacen in nuevo.items():
                if e['id_informante'] in almacen['enc_informante']:
                    almacen['enc_encuesta'][e['id_encuesta']] = e
        ALMACEN.update(nuevo)
        for o in tablas['enc_observacion']:
            serie = next((s for s, a in nuevo.items() if o['id_tab_informante'] in a['enc_informante']), None)
            OBSERVACIONES[(serie, o['id_observacion'])] = (serie, o)
        for serie, almacen in nuevo.items():
            revisar(serie, almacen)
    return 'Se consolidaron %d informantes y %d respuestas.' % (sum(len(a['enc_informante']) for a in nuevo.values()),
                                                                 sum(len(a['enc_encuesta']) for a in nuevo.values()))


def revisar(serie, almacen):
    """The supervisor observes the concluded households whose folio the data names, once."""
    for f in almacen['enc_informante'].values():
        for folio, codigo, texto in D.OBSERVACIONES_SUPERVISOR:
            if f['id_nivel'] != 1 or f['codigo'] != folio or f['apiestado'] not in ('CONCLUIDO', 'INHABILITADO'):
                continue
            if any(s == serie and o['id_tab_informante'] == f['id_informante'] and o['observacion'] == texto
                   for s, o in OBSERVACIONES.values()):
                continue
            id_asignacion = next(m[1] for m in D.MOVIMIENTOS if m[0] == f['id_movimiento'])
            brigada = next(a[3] for a in D.ASIGNACIONES if a[0] == id_asignacion)
            supervisor = next(u[1] for u in D.USUARIOS for a in D.ASIGNACIONES if a[1] == u[0] and a[3] == brigada and u[6] == 1)
            id_obs = max([i for s, i in OBSERVACIONES if s == serie] + [0]) + 1
            OBSERVACIONES[(serie, id_obs)] = (serie, dict(
                id_observacion=id_obs, id_tipo_obs=2, id_asignacion=id_asignacion, id_informante=f['id_informante'],
                id_tab_informante=f['id_informante'], id_tab_inf_persona=None,
                id_pregunta=PREGUNTA[codigo]['id_pregunta'] if codigo else None, observacion=texto, apiestado='ELABORADO',
                usucre=supervisor, feccre=max(int(time.time()), (f['fecmod'] or 0) + 1), usumod=None, fecmod=None))


def cartografia(nombre, datos):
    leer_zip(datos, lambda n: n.endswith('.sqlite'), 'Archivo inválido: el zip no contiene un archivo .sqlite.')
    guardar_subida('carto_' + nombre, datos)
    return 'Cartografía recibida.'


# ---------- files ----------

def apk():
    salida = io.BytesIO()
    with zipfile.ZipFile(salida, 'w') as z:
        z.writestr('version', 'version=%s\nproyecto=%s\nboleta=%s\n'
                   % (D.VERSION_APK, D.PROYECTO['nombre'], D.PROYECTO['version']))
    return salida.getvalue()


def pdf(upm):
    def texto(t):
        t = unicodedata.normalize('NFKD', t).encode('ascii', 'ignore').decode()
        return t.replace('\\', '\\\\').replace('(', '\\(').replace(')', '\\)')
    lineas = ['UPM %s - %s' % (upm['codigo'], upm['nombre']),
              'Semana %d - Latitud %s, Longitud %s' % (upm['semana'], upm['latitud'], upm['longitud']),
              'Manzanas: ' + ', '.join(d for _, d in D.CATALOGOS[upm['codigo']])]
    contenido = 'BT /F1 16 Tf 50 780 Td ' + ' 0 -24 Td '.join('(%s) Tj' % texto(l) for l in lineas) + ' ET\n50 100 495 600 re S\n'
    objetos = ['<< /Type /Catalog /Pages 2 0 R >>', '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
               '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>',
               '<< /Length %d >>\nstream\n%sendstream' % (len(contenido), contenido),
               '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>']
    salida, posiciones = '%PDF-1.4\n', []
    for n, o in enumerate(objetos, 1):
        posiciones.append(len(salida))
        salida += '%d 0 obj\n%s\nendobj\n' % (n, o)
    xref = len(salida)
    salida += 'xref\n0 %d\n0000000000 65535 f \n' % (len(objetos) + 1) + ''.join('%010d 00000 n \n' % p for p in posiciones)
    salida += 'trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objetos) + 1, xref)
    return salida.encode('ascii')


# ---------- HTTP ----------

DESCARGAS = [('c_export/index_prueba', index_prueba), ('c_export/asignacion', asignacion),
             ('c_export/boleta_prueba', boleta_prueba), ('c_export/boleta_observada_prueba', boleta_observada)]
SUBIDAS_RUTAS = [('c_sqlite/zip', consolidar), ('c_sqlite/zip_carto', cartografia)]


class Manejador(BaseHTTPRequestHandler):
    def responder(self, estado, cuerpo, tipo='text/plain; charset=utf-8'):
        if isinstance(cuerpo, str):
            cuerpo = cuerpo.encode('utf-8')
        self.send_response(estado)
        self.send_header('Content-Type', tipo)
        self.send_header('Content-Length', str(len(cuerpo)))
        self.end_headers()
        self.wfile.write(cuerpo)

    def atender(self, funcion):
        try:
            funcion()
        except Rechazo as r:
            self.responder(r.estado, str(r))
        except Exception as e:
            self.responder(500, 'Error del servidor: %s' % e)

    def do_GET(self):
        self.atender(self.get)

    def do_POST(self):
        self.atender(self.post)

    def get(self):
        url = urlsplit(self.path)
        consulta = parse_qs(url.query)
        for sufijo, funcion in DESCARGAS:
            if url.path.endswith(sufijo):
                with BLOQUEO:
                    sql = '\n'.join(funcion(consulta)) + '\n'
                salida = io.BytesIO()
                with zipfile.ZipFile(salida, 'w', zipfile.ZIP_DEFLATED) as z:
                    z.writestr(sufijo.split('/')[-1] + '.sql', sql.encode('utf-8'))
                return self.responder(200, salida.getvalue(), 'application/zip')
        if url.path.endswith('/apk/sice.apk'):
            return self.responder(200, apk(), 'application/vnd.android.package-archive')
        for upm in D.UPMS:
            if urlsplit(D.CARTOGRAFIA % upm['codigo']).path == url.path:
                return self.responder(200, pdf(upm), 'application/pdf')
        raise Rechazo(404, 'No existe el recurso solicitado: %s' % url.path)

    def post(self):
        url = urlsplit(self.path)
        cuerpo = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        for sufijo, funcion in SUBIDAS_RUTAS:
            if url.path.endswith(sufijo):
                return self.responder(200, funcion(*archivo_multipart(self.headers.get('Content-Type'), cuerpo)))
        raise Rechazo(404, 'No existe el recurso solicitado: %s' % url.path)


def main():
    global SUBIDAS
    puerto = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    SUBIDAS = sys.argv[2] if len(sys.argv) > 2 else os.path.join(tempfile.gettempdir(), 'servidor_ine_subidas')
    os.makedirs(SUBIDAS, exist_ok=True)
    servidor = ThreadingHTTPServer(('127.0.0.1', puerto), Manejador)
    print('Servidor INE (sustituto) en 127.0.0.1:%d; subidas en %s' % (puerto, SUBIDAS), flush=True)
    try:
        servidor.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
