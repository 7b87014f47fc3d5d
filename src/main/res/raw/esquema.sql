CREATE TABLE seg_usuario (
    id_usuario INTEGER PRIMARY KEY,
    login TEXT,
    password TEXT,
    nombre TEXT,
    paterno TEXT,
    id_departamento INTEGER,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE seg_rol (
    id_rol INTEGER PRIMARY KEY,
    descripcion TEXT,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE seg_usuariorestriccion (
    id_usuariorestriccion INTEGER PRIMARY KEY,
    id_usuario INTEGER,
    id_rol INTEGER,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE ope_proyecto (
    id_proyecto INTEGER PRIMARY KEY,
    nombre TEXT,
    version TEXT,
    codigo_desbloqueo TEXT,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE ope_brigada (
    id_brigada INTEGER PRIMARY KEY,
    codigo_brigada TEXT,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE ope_tablet (
    id_tablet INTEGER PRIMARY KEY,
    imei TEXT,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE ope_asignacion (
    id_asignacion INTEGER PRIMARY KEY,
    id_usuario INTEGER,
    id_tablet INTEGER,
    id_brigada INTEGER,
    id_proyecto INTEGER,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE ope_movimiento (
    id_movimiento INTEGER PRIMARY KEY,
    id_asignacion INTEGER,
    id_upm INTEGER,
    gestion INTEGER,
    mes INTEGER,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER,
    revisita INTEGER DEFAULT 0,
    gestion_ope INTEGER,
    trimestre_ope INTEGER
);
CREATE TABLE cat_upm (
    id_upm INTEGER PRIMARY KEY,
    id_proyecto INTEGER,
    id_departamento INTEGER,
    codigo TEXT,
    nombre TEXT,
    fecinicio INTEGER,
    fecfinal INTEGER,
    latitud REAL,
    longitud REAL,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER,
    reciclada INTEGER DEFAULT 0,
    url_pdf TEXT,
    codigo_titular TEXT,
    id_tipo INTEGER,
    semana INTEGER,
    id_panel INTEGER
);
CREATE TABLE cat_catalogo (
    id_catalogo INTEGER PRIMARY KEY,
    catalogo TEXT,
    codigo TEXT,
    descripcion TEXT,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE cat_tipo_obs (
    id_tipo_obs INTEGER PRIMARY KEY,
    descripcion TEXT,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE cat_seleccion (
    id_seleccion INTEGER PRIMARY KEY,
    urbano INTEGER,
    nro_viviendas INTEGER,
    viv01 INTEGER,
    viv02 INTEGER,
    viv03 INTEGER,
    viv04 INTEGER,
    viv05 INTEGER,
    viv06 INTEGER,
    viv07 INTEGER,
    viv08 INTEGER,
    viv09 INTEGER,
    viv10 INTEGER,
    viv11 INTEGER,
    viv12 INTEGER,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE enc_seccion (
    id_seccion INTEGER PRIMARY KEY,
    id_proyecto INTEGER,
    id_nivel INTEGER,
    codigo TEXT,
    seccion TEXT,
    abierta INTEGER DEFAULT 0,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE enc_pregunta (
    id_pregunta INTEGER PRIMARY KEY,
    id_proyecto INTEGER,
    id_nivel INTEGER,
    id_seccion INTEGER,
    codigo_pregunta TEXT,
    pregunta TEXT,
    ayuda TEXT,
    instruccion TEXT,
    id_tipo_pregunta INTEGER,
    minimo INTEGER,
    maximo INTEGER,
    catalogo TEXT,
    longitud INTEGER,
    bucle INTEGER DEFAULT 0,
    variable_bucle TEXT,
    codigo_especifique TEXT,
    mostrar_ventana INTEGER DEFAULT 0,
    variable TEXT,
    codigo_especial INTEGER DEFAULT 0,
    formula TEXT,
    rpn_formula TEXT,
    regla TEXT,
    rpn TEXT,
    mensaje TEXT,
    revision TEXT,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE enc_respuesta (
    id_respuesta INTEGER PRIMARY KEY,
    id_pregunta INTEGER,
    codigo TEXT,
    respuesta TEXT,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER,
    factor REAL
);
CREATE TABLE enc_flujo (
    id_flujo INTEGER PRIMARY KEY,
    id_proyecto INTEGER,
    id_pregunta INTEGER,
    id_pregunta_destino INTEGER,
    orden INTEGER DEFAULT 0,
    regla TEXT,
    rpn TEXT,
    apiestado TEXT DEFAULT 'ELABORADO',
    apitransaccion TEXT,
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE enc_regla (
    id_regla INTEGER PRIMARY KEY,
    id_proyecto INTEGER,
    regla TEXT,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE enc_informante (
    id_informante INTEGER PRIMARY KEY,
    id_tab_informante INTEGER,
    id_informante_padre INTEGER,
    id_tab_informante_padre INTEGER,
    id_upm INTEGER,
    id_nivel INTEGER,
    id_movimiento INTEGER,
    latitud REAL,
    longitud REAL,
    codigo TEXT,
    descripcion TEXT,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER,
    id_informante_anterior INTEGER,
    codigo_anterior TEXT
);
CREATE TABLE enc_encuesta (
    id_encuesta INTEGER PRIMARY KEY,
    id_informante INTEGER,
    id_movimiento INTEGER,
    id_pregunta INTEGER,
    id_respuesta INTEGER,
    codigo_respuesta TEXT,
    respuesta TEXT,
    observacion TEXT,
    fila INTEGER DEFAULT 1,
    id_last INTEGER DEFAULT 0,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE enc_informante_anterior (
    id_informante INTEGER PRIMARY KEY,
    id_informante_padre INTEGER,
    id_upm INTEGER,
    id_nivel INTEGER,
    id_movimiento INTEGER,
    codigo TEXT,
    descripcion TEXT,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE enc_encuesta_anterior (
    id_encuesta INTEGER PRIMARY KEY,
    id_informante INTEGER,
    id_movimiento INTEGER,
    id_pregunta INTEGER,
    id_respuesta INTEGER,
    codigo_respuesta TEXT,
    respuesta TEXT,
    observacion TEXT,
    fila INTEGER DEFAULT 1,
    id_last INTEGER DEFAULT 0,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE enc_informante_anterior_primero (
    id_informante INTEGER PRIMARY KEY,
    id_informante_padre INTEGER,
    id_upm INTEGER,
    id_nivel INTEGER,
    id_movimiento INTEGER,
    codigo TEXT,
    descripcion TEXT,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE enc_encuesta_anterior_primero (
    id_encuesta INTEGER PRIMARY KEY,
    id_informante INTEGER,
    id_movimiento INTEGER,
    id_pregunta INTEGER,
    id_respuesta INTEGER,
    codigo_respuesta TEXT,
    respuesta TEXT,
    observacion TEXT,
    fila INTEGER DEFAULT 1,
    id_last INTEGER DEFAULT 0,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
CREATE TABLE enc_observacion (
    id_observacion INTEGER PRIMARY KEY,
    id_tipo_obs INTEGER,
    id_asignacion INTEGER,
    id_informante INTEGER,
    id_tab_informante INTEGER,
    id_tab_inf_persona INTEGER,
    id_pregunta INTEGER,
    observacion TEXT,
    apiestado TEXT DEFAULT 'ELABORADO',
    usucre TEXT,
    feccre INTEGER DEFAULT (CAST(strftime('%s', 'now') AS INTEGER)),
    usumod TEXT,
    fecmod INTEGER
);
