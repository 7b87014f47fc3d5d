# Data of the stand-in for the institute's server (see servidor.py): users, tablets,
# assignments, UPMs, the questionnaire and the previous round. Plain Python values; servidor.py
# turns them into the SQL the tablets run.
import calendar


def dia(anio, mes, d):
    return calendar.timegm((anio, mes, d, 0, 0, 0))


FECHA = dia(2026, 11, 30)      # feccre of the server's rows
VERSION_APK = '2.51'

PROYECTO = dict(id_proyecto=1, nombre='ENCUESTA CONTINUA DE EMPLEO', version='4.1', codigo_desbloqueo='4471')

ROLES = [(1, 'Supervisor de Brigada'), (2, 'Encuestador')]
BRIGADAS = [(1, 'LPZ-01'), (2, 'LPZ-02')]
TABLETS = [(1, '356938035643809'), (2, '356938035643817'), (3, '356938035643825'), (4, '356938035643833')]
# id_usuario, login, password, nombre, paterno, id_departamento, id_rol
USUARIOS = [
    (1, 'jperez', 'super123', 'JUAN', 'PEREZ', 2, 1),
    (2, 'mquispe', 'encu123', 'MARIA', 'QUISPE', 2, 2),
    (3, 'rcondori', 'super456', 'ROBERTO', 'CONDORI', 2, 1),
    (4, 'lmamani', 'encu456', 'LUIS', 'MAMANI', 2, 2),
]
# id_asignacion, id_usuario, id_tablet, id_brigada
ASIGNACIONES = [(1, 1, 1, 1), (2, 2, 2, 1), (3, 3, 3, 2), (4, 4, 4, 2)]

CARTOGRAFIA = 'http://survey.example/ece/cartografia/%s.pdf'
UPMS = [
    dict(id_upm=101, codigo='020110001', nombre='VILLA FÁTIMA', fecinicio=dia(2026, 12, 7), fecfinal=dia(2026, 12, 13),
         latitud=-16.4847, longitud=-68.1211, reciclada=0, id_tipo=1, codigo_titular=None, semana=1, id_panel=0),
    dict(id_upm=102, codigo='020110002', nombre='SOPOCACHI', fecinicio=dia(2026, 12, 14), fecfinal=dia(2026, 12, 20),
         latitud=-16.5101, longitud=-68.1290, reciclada=0, id_tipo=1, codigo_titular=None, semana=2, id_panel=1),
    dict(id_upm=103, codigo='020110003', nombre='VILLA FÁTIMA ADICIONAL', fecinicio=dia(2026, 12, 21), fecfinal=dia(2026, 12, 27),
         latitud=-16.4822, longitud=-68.1180, reciclada=0, id_tipo=2, codigo_titular='020110001', semana=3, id_panel=2),
]
# id_movimiento, id_asignacion, id_upm, revisita (gestion 2026, 4th quarter)
MOVIMIENTOS = [(1001, 1, 101, 0), (1002, 1, 102, 1), (1003, 1, 103, 0),
               (2001, 2, 101, 0), (2002, 2, 102, 1), (2003, 2, 103, 0)]

TIPOS_OBS = [(1, 'Nota del encuestador'), (2, 'Observación del supervisor'),
             (3, 'Observaciones Concluidas'), (8, 'Cerrada por el monitor')]

# Supervisor's observations, given to a household form (by its folio) once it is consolidated
# concluded: folio, question code (or None), text.
OBSERVACIONES_SUPERVISOR = [
    ('020110001-0011', 'H_03', 'Verifique el número de habitaciones declarado por el hogar.'),
    ('020110002-0011', 'H_01', 'Confirme con el informante la tenencia de la vivienda.'),
]

# Catalogues: name -> [(codigo, descripcion)]; each UPM also has one with its blocks (manzanas).
CATALOGOS = {
    'CALLES': [('1', 'CALLE LOS PINOS'), ('2', 'AVENIDA 6 DE AGOSTO'), ('3', 'CALLE ILLAMPU'),
               ('4', 'PASAJE LAS FLORES'), ('5', 'AVENIDA BUSCH'), ('6', 'CALLE COLÓN')],
    'MUNICIPIOS': [('020101', 'LA PAZ'), ('020104', 'ACHOCALLA'), ('020105', 'EL ALTO'), ('030101', 'COCHABAMBA'),
                   ('070101', 'SANTA CRUZ DE LA SIERRA'), ('010101', 'SUCRE'), ('040101', 'ORURO'),
                   ('050101', 'POTOSÍ'), ('060101', 'TARIJA'), ('080101', 'TRINIDAD'), ('090101', 'COBIJA'),
                   ('999999', 'EXTERIOR')],
}
for _u in UPMS:
    CATALOGOS[_u['codigo']] = [('1', _u['codigo'] + '01-A'), ('2', _u['codigo'] + '01-B'), ('3', _u['codigo'] + '02-A')]


def seleccion():
    """cat_seleccion: dwellings to draw (viv01..viv12) by area and number of listed dwellings."""
    filas = []
    for urbano, muestra in ((1, 12), (0, 8)):
        for n in range(1, 61):
            viv = list(range(1, n + 1)) if n <= muestra else [(2 * k + 1) * n // (2 * muestra) + 1 for k in range(muestra)]
            filas.append([urbano * 100 + n, urbano, n] + (viv + [0] * 12)[:12])
    return filas


SECCIONES = [  # id_seccion, id_nivel, codigo, seccion, abierta
    (18, 0, 'A', 'LISTADO DE VIVIENDAS', 0),
    (19, 1, 'DV', 'IDENTIFICACIÓN DEL HOGAR', 0),
    (20, 1, 'H', 'CARACTERÍSTICAS DE LA VIVIENDA Y DEL HOGAR', 1),
    (21, 2, 'S1A', 'CARACTERÍSTICAS GENERALES DE LOS MIEMBROS DEL HOGAR', 0),
    (22, 2, 'S2', 'EMPLEO', 1),
    (23, 1, 'S9', 'REMESAS', 1),
    (24, 1, 'Z', 'SELECCIÓN Y CIERRE DE LA ENTREVISTA', 0),
]

SINO = [('1', 'Sí'), ('2', 'No')]
FRECUENCIA = [('1', 'Semanal', 4.3), ('2', 'Quincenal', 2.0), ('3', 'Mensual', 1.0), ('4', 'Anual', 0.0833)]


def P(id_pregunta, nivel, seccion, codigo, tipo, texto, **otros):
    """A question; the other columns default in servidor.py (ventana=1 is mostrar_ventana)."""
    return dict(id_pregunta=id_pregunta, id_nivel=nivel, id_seccion=seccion, codigo_pregunta=codigo, tipo=tipo,
                pregunta=texto, **otros)


NOMBRE = dict(variable='S1A_01')
PREGUNTAS = [
    # Level 0: the dwelling listing, 22 window questions read by position (see
    # EncuestaListadoViviendaActivity.guardar): 0 A_01 ... 11 A_09 (2200) ... 16 A_14 (2205) ... 20 A_18 (15355), 21 A_19 (15357).
    P(2193, 0, 18, 'A_01', 'Autocompletar', 'Código de la manzana', ventana=1, longitud=13),
    P(15363, 0, 18, 'A_01a', 'Cerrada', 'UPM a la que pertenece la manzana', ventana=1),
    P(15007, 0, 18, 'A_01m', 'Memoria', '<font color=#0000cd><strong>MANZANA A LA QUE SE UNIÓ</strong></font><br/>',
      ventana=1, minimo=13, catalogo='--', longitud=13, codigo_especial=7),
    P(15366, 0, 18, 'A_01mu', 'Autocompletar', 'Código de la manzana según la cartografía', ventana=1),
    P(15365, 0, 18, 'A_02', 'Autocompletar', 'Nombre de la calle, avenida o pasaje', ventana=1, catalogo='CALLES', codigo_especial=4),
    P(2194, 0, 18, 'A_03', 'Numero', 'Número de predio', ventana=1, longitud=4, minimo=1, maximo=9999),
    P(2195, 0, 18, 'A_04', 'Abierta', 'Número de puerta', ventana=1, longitud=10, codigo_especial=4),
    P(2196, 0, 18, 'A_05', 'Numero', 'Número de piso', ventana=1, longitud=2, maximo=40, codigo_especial=4),
    P(2197, 0, 18, 'A_06', 'Abierta', 'Número o letra del departamento', ventana=1, longitud=10, codigo_especial=4),
    P(2198, 0, 18, 'A_07', 'Cerrada', 'Tipo de vivienda', ventana=1, opciones=[
        ('1', 'Casa / Choza / Pahuichi'), ('2', 'Departamento'), ('3', 'Cuarto(s) o habitación(es) suelta(s)'),
        ('4', 'Vivienda improvisada o móvil'), ('5', 'Local no destinado para vivienda')]),
    P(2199, 0, 18, 'A_08', 'Cerrada', 'Condición de ocupación de la vivienda', ventana=1, opciones=[
        ('1', 'Ocupada con personas presentes'), ('2', 'Ocupada con personas ausentes'), ('3', 'Desocupada')]),
    P(2200, 0, 18, 'A_09', 'Numero', 'Uso de la vivienda (1: particular, 2: colectiva, 3: otro uso)', ventana=1,
      longitud=1, minimo=1, maximo=3),
    P(15318, 0, 18, 'A_10', 'Numero', 'Teléfono fijo', ventana=1, longitud=8, codigo_especial=7),
    P(15320, 0, 18, 'A_11', 'Numero', 'Teléfono celular', ventana=1, longitud=8, codigo_especial=7),
    P(2201, 0, 18, 'A_12', 'Numero', 'Número de hogares en la vivienda', ventana=1, longitud=2, maximo=10),
    P(2202, 0, 18, 'A_13', 'Numero', 'Número total de personas en la vivienda', ventana=1, longitud=2, maximo=40,
      regla='A_08 != 1 :: A_13 > 0', rpn='A_08 1 != A_13 0 > ::',
      mensaje='Error:Una vivienda ocupada con personas presentes (A_08 = 1) debe tener al menos una persona (A_13).'),
    P(2205, 0, 18, 'A_14', 'Numero', 'Número de orden de la vivienda para el sorteo (VOE)', ventana=1, longitud=4),
    P(2203, 0, 18, 'A_15', 'Abierta', 'Nombre del jefe(a) de hogar', ventana=1, longitud=60, codigo_especial=7),
    P(15350, 0, 18, 'A_16', 'Cerrada', '¿La vivienda fue listada en la anterior visita?', ventana=1, opciones=SINO),
    P(2204, 0, 18, 'A_17', 'Abierta', 'Observaciones', ventana=1, longitud=100, codigo_especial=4),
    P(15355, 0, 18, 'A_18', 'Cerrada', '¿Es una vivienda omitida en el listado?', ventana=1, opciones=SINO,
      regla='!SORTEADO :: A_18 != 1 :: A_09 == 1', rpn='SORTEADO ! A_18 1 != :: A_09 1 = ::',
      mensaje='Error:Una vivienda omitida agregada después del sorteo debe ser de uso particular (A_09 = 1).'),
    P(15357, 0, 18, 'A_19', 'Cerrada', '¿Se obtuvo un teléfono de contacto de la vivienda?', ventana=1, opciones=SINO),

    # Level 1: the household. Window questions (folio = UPM-NNN + DV_02).
    P(2164, 1, 19, 'DV_01', 'Numero', 'Número de orden de la vivienda (según el listado)', ventana=1, longitud=3, minimo=1, maximo=999),
    P(2150, 1, 19, 'DV_02', 'Numero', 'Número de hogar en la vivienda', ventana=1, longitud=1, minimo=1, maximo=9),
    P(2151, 1, 19, 'DV_03', 'Memoria', 'Zona o barrio', ventana=1, longitud=40, codigo_especial=4),
    P(2152, 1, 19, 'DV_04', 'Abierta', 'Apellido(s) de la familia', ventana=1, longitud=60),
    P(2153, 1, 19, 'DV_09', 'Numero', 'Teléfono de contacto del hogar', ventana=1, longitud=10, codigo_especial=7),
    P(2170, 1, 20, 'H_01', 'Cerrada', 'La vivienda que ocupa el hogar es:', codigo_especifique='6', opciones=[
        ('1', 'Propia'), ('2', 'Alquilada'), ('3', 'En anticrético'), ('4', 'Cedida por servicios'),
        ('5', 'Prestada por parientes o amigos'), ('6', 'Otro (especifique)')]),
    P(2171, 1, 20, 'H_02', 'Multiple', '¿Con cuáles de los siguientes servicios cuenta la vivienda?', codigo_especial=4, opciones=[
        ('1', 'Agua por cañería'), ('2', 'Energía eléctrica'), ('3', 'Alcantarillado'), ('4', 'Gas domiciliario'), ('5', 'Internet')]),
    P(2172, 1, 20, 'H_03', 'Numero', '¿Cuántas habitaciones ocupa el hogar, sin contar baño ni cocina?', longitud=2, minimo=1, maximo=30,
      regla='H_03 <= 10', rpn='H_03 10 <=', mensaje='Aviso:El hogar ocupa más de 10 habitaciones; verifique.'),
    P(2173, 1, 20, 'H_04', 'Decimal', '¿Cuánto pagó el hogar el mes pasado por energía eléctrica? (Bs.)', longitud=8, codigo_especial=7),
    P(2174, 1, 20, 'H_05', 'Cerrada', '¿Algún miembro del hogar tiene automóvil o motocicleta?', opciones=SINO, codigo_especial=2),
    P(2175, 1, 20, 'H_06', 'Cantidad', '¿Cuántos vehículos tiene el hogar?'),
    P(2176, 1, 20, 'H_07', 'ValorTipo', '¿Cuánto recibe el hogar por alquileres y cada cuánto?', opciones=FRECUENCIA, codigo_especial=4),
    P(2177, 1, 20, 'H_08', 'Prioridad', 'Ordene los tres principales gastos del hogar', codigo_especifique='6', longitud=3, opciones=[
        ('1', 'Alimentación'), ('2', 'Vivienda'), ('3', 'Educación'), ('4', 'Salud'), ('5', 'Transporte'), ('6', 'Otro (especifique)')]),
    P(2178, 1, 20, 'H_09', 'Autocompletar', '¿En qué municipio vivía el hogar hace cinco años?', catalogo='MUNICIPIOS'),
    P(2179, 1, 20, 'H_10', 'Cerrada', '¿El informante autoriza registrar la ubicación y una fotografía de la vivienda?', opciones=SINO),
    P(2180, 1, 20, 'H_11', 'Gps', 'Registre las coordenadas de la vivienda'),
    P(2181, 1, 20, 'H_12', 'Fotografia', 'Tome una fotografía de la fachada de la vivienda'),
    P(2182, 1, 20, 'H_13', 'Fecha', 'Fecha de la entrevista'),
    P(2183, 1, 20, 'H_14', 'HoraMinuto', 'Hora de inicio de la entrevista'),
    P(2184, 1, 20, 'H_15', 'Formula', 'Gasto mensual en energía eléctrica por habitación (Bs.)', formula='H_04 / H_03', rpn_formula='H_04 H_03 /'),

    # Level 2: the persons. Window questions S1A_01..S1A_04.
    P(2033, 2, 21, 'S1A_01', 'Abierta', 'Nombre(s) y apellido(s)', ventana=1, longitud=60, revision='1'),
    P(2034, 2, 21, 'S1A_02', 'Cerrada', 'Sexo', ventana=1, opciones=[('1', 'Hombre'), ('2', 'Mujer')]),
    P(2036, 2, 21, 'S1A_03', 'Numero', '¿Cuántos años cumplidos tiene?', ventana=1, longitud=2, maximo=98, revision='1'),
    P(14992, 2, 21, 'S1A_04', 'Cerrada', '¿Vive habitualmente en este hogar?', ventana=1, opciones=[('01', 'Sí'), ('02', 'No')]),
    P(2037, 2, 21, 'S1A_05', 'Cerrada', '¿Cuál es la relación de parentesco de [NOMBRE] con el jefe(a) del hogar?', opciones=[
        ('1', 'Jefe o jefa del hogar'), ('2', 'Esposa(o) o conviviente'), ('3', 'Hijo(a) o entenado(a)'), ('4', 'Yerno o nuera'),
        ('5', 'Nieto(a)'), ('6', 'Hermano(a) o cuñado(a)'), ('7', 'Padre, madre, suegro(a)'), ('8', 'Otro pariente'),
        ('9', 'Otro no pariente')],
      regla='S1A_05 != 1 :: (CONTARPARENTESCO == 0 && EDAD >= 12)', rpn='S1A_05 1 != CONTARPARENTESCO 0 = EDAD 12 >= && ::',
      mensaje='Error:El jefe(a) de hogar debe ser único(a) y tener 12 años o más.', **NOMBRE),
    P(2035, 2, 21, 'S1A_06', 'Fecha', '¿En qué fecha nació [NOMBRE]?', codigo_especial=1,
      variable='S1A_02 1 =?el señor [NOMBRE]:la señora [NOMBRE]:S1A_01'),
    P(2038, 2, 21, 'S1A_07', 'Informante', '¿Quién es la madre de [NOMBRE] en este hogar?', codigo_especial=4, **NOMBRE),
    P(2039, 2, 21, 'S1A_08', 'Multiple', '¿Qué idiomas habla [NOMBRE]?', opciones=[
        ('1', 'Castellano'), ('2', 'Quechua'), ('3', 'Aymara'), ('4', 'Guaraní'), ('5', 'Otro nativo'), ('6', 'Idioma extranjero')], **NOMBRE),
    P(2040, 2, 21, 'S1A_09', 'MesAnio', '¿Desde qué mes y año vive [NOMBRE] en este municipio?', codigo_especial=1, **NOMBRE),
    P(2041, 2, 21, 'S1A_10', 'Autocompletar', '¿En qué municipio nació [NOMBRE]?', catalogo='MUNICIPIOS', **NOMBRE),
    P(2161, 2, 22, 'S2_01', 'Cerrada', 'Durante la semana pasada, ¿trabajó [NOMBRE] al menos una hora?', opciones=SINO,
      regla='S2_01 != 1 :: EDAD >= 14', rpn='S2_01 1 != EDAD 14 >= ::',
      mensaje='Aviso:Una persona menor de 14 años declara haber trabajado; verifique.', **NOMBRE),
    P(2042, 2, 22, 'S2_02', 'Abierta', 'Describa la ocupación de [NOMBRE]', longitud=80,
      instruccion='Registre una a una todas las ocupaciones de la persona.', **NOMBRE),
    P(2043, 2, 22, 'S2_03', 'Numero', '¿Cuántas horas a la semana trabaja [NOMBRE] como [NOMBRE2]?', longitud=2, minimo=1, maximo=98,
      variable='S1A_01;S2_02', regla='S2_03 <= 80', rpn='S2_03 80 <=',
      mensaje='Aviso:Trabaja más de 80 horas a la semana en esta ocupación; verifique.'),
    P(2044, 2, 22, 'S2_04', 'Cerrada', '¿Tiene [NOMBRE] otra ocupación?', opciones=SINO, bucle=1, **NOMBRE),
    P(2045, 2, 22, 'S2_05', 'RespuestaBucle', '¿Cuál es la ocupación principal de [NOMBRE]?', variable_bucle='S2_02', **NOMBRE),
    P(2046, 2, 22, 'S2_06', 'ValorTipo', '¿Cuánto gana [NOMBRE] en su ocupación principal y cada cuánto?', opciones=FRECUENCIA,
      codigo_especial=3, **NOMBRE),
    P(2047, 2, 22, 'S2_07', 'Formula', 'Ingreso por hora en la ocupación principal (Bs.)',
      formula='S2_06 / (S2_03 * 4.3)', rpn_formula='S2_06 S2_03 4.3 * /'),
    P(2048, 2, 22, 'S2_08', 'HoraMinuto', '¿A qué hora empieza [NOMBRE] su jornada de trabajo?', codigo_especial=1, **NOMBRE),
    P(2049, 2, 22, 'S2_09', 'Decimal', '¿Cuánto recibió [NOMBRE] el mes pasado por otros ingresos? (Bs.)', longitud=8,
      codigo_especial=7, **NOMBRE),
    P(2050, 2, 22, 'S2_10', 'Cerrada', '¿Tiene [NOMBRE] carnet de identidad?', opciones=SINO, **NOMBRE),

    # Level 1 again: after the persons (2032), the selections and the close.
    P(2032, 1, 23, 'S9_01', 'Cerrada', '¿Algún miembro del hogar recibió remesas del exterior en los últimos 12 meses?', opciones=SINO),
    P(15340, 1, 24, 'Z6_A_00', 'SeleccionKish', 'Persona de 15 años o más seleccionada (tabla Kish) para el módulo de percepción'),
    P(36557, 1, 24, 'Z6_B_00', 'SeleccionKish', 'Segunda persona seleccionada para el módulo de seguridad ciudadana'),
    P(15342, 1, 24, 'ZA10_01', 'Cerrada', 'Seleccione a la persona cuyo carnet de identidad se registrará'),
    P(15343, 1, 24, 'ZA10_02', 'Abierta', 'Número de carnet de identidad de la persona seleccionada', longitud=12,
      codigo_especial=2, bucle=1),
    P(2187, 1, 24, 'ZZ_01', 'HoraMinuto', 'Hora de finalización de la entrevista'),
    P(2188, 1, 24, 'ZZ_09_5', 'Multiple', '¿Qué miembros del hogar de 16 años o más proporcionaron la información?', codigo_especial=4),
    P(2189, 1, 24, 'ZZ_11', 'Cerrada', 'Resultado de la entrevista', opciones=[
        ('1', '1. ENTREVISTA COMPLETA'), ('2', '2. ENTREVISTA INCOMPLETA'), ('3', '3. RECHAZO'), ('4', '4. NADIE EN EL HOGAR'),
        ('5', '5. INFORMANTE NO CALIFICADO'), ('6', '6. VIVIENDA DESOCUPADA'), ('7', '7. OTRA RAZÓN'),
        ('8', '8. ENTREVISTA FUERA DE PERIODO')]),
]

# Flows: id_flujo, question, destination (-2 ends the informant's level), orden, regla, rpn.
# ':' stands for '|' until the app runs updateRegla.
FLUJOS = [
    (1, 'H_05', 'H_07', 1, 'H_05 == 2 :: H_05 == 998', 'H_05 2 = H_05 998 = ::'),
    (2, 'H_10', 'H_13', 1, 'H_10 == 2', 'H_10 2 ='),
    (3, 'H_15', 'S1A_01', 1, 'Pasa a los miembros del hogar', '1'),
    (4, 'S1A_10', -2, 1, 'S1A_03 < 10: fin de la persona', 'S1A_03 10 <'),
    (5, 'S2_01', 'S2_09', 1, 'S2_01 == 2', 'S2_01 2 ='),
    (6, 'S2_04', 'S2_02', 1, 'S2_04 == 1: otra ocupación en la siguiente fila', 'S2_04 1 ='),
    (7, 'S2_10', -2, 1, 'Fin de la persona', '1'),
    (8, 'S9_01', 'ZZ_01', 1, 'KISH == 0 && CARNET == 0', 'KISH 0 = CARNET 0 = &&'),
    (9, 'S9_01', 'ZA10_01', 2, 'KISH == 0', 'KISH 0 ='),
    (10, 'Z6_A_00', 'ZZ_01', 1, 'KISH < 2 && CARNET == 0', 'KISH 2 < CARNET 0 = &&'),
    (11, 'Z6_A_00', 'ZA10_01', 2, 'KISH < 2', 'KISH 2 <'),
    (12, 'Z6_B_00', 'ZZ_01', 1, 'CARNET == 0', 'CARNET 0 ='),
    (13, 'ZA10_02', 'ZA10_01', 1, 'CARNET > 0: siguiente persona en la siguiente fila', 'CARNET 0 >'),
    (14, 'ZZ_11', -2, 1, 'Fin de la boleta', '1'),
]

# Consistency rules (JavaScript run with Rhino; a string result is the message).
REGLAS = [
    (1, "var jefes = 0; for (var p = 1; p < S1A_05.length; p++) { if (S1A_05[p].length > 1 && S1A_05[p][1] == 1) { jefes++; } } "
        "jefes == 1 ? null : 'El hogar debe tener un(a) solo(a) jefe(a) de hogar (S1A_05).';"),
    (2, "var msg = null; for (var p = 1; p < S1A_05.length; p++) { if (S1A_05[p].length > 1 && S1A_05[p][1] == 1 "
        "&& p < S1A_03.length && S1A_03[p].length > 1 && S1A_03[p][1] < 12) { msg = 'El jefe(a) de hogar debe tener 12 años o más (S1A_03).'; } } msg;"),
    (3, "(ZZ_11.length > 1 && ZZ_11[1] == 1 && CONTAR == 0) ? 'Entrevista completa (ZZ_11 = 1) sin miembros del hogar registrados.' : null;"),
]

# Previous round of UPM 102 (movement 9002 of the third quarter). Answers are (code, value[, id_last]);
# values are codes for closed/catalogue questions and texts otherwise; id_last -3 is not copied.
LV = ['A_01', 'A_01a', 'A_01m', 'A_01mu', 'A_02', 'A_03', 'A_04', 'A_05', 'A_06', 'A_07', 'A_08', 'A_09',
      'A_10', 'A_11', 'A_12', 'A_13', 'A_14', 'A_15', 'A_16', 'A_17', 'A_18', 'A_19']


def V(id_informante, codigo, *valores):
    return dict(id=id_informante, padre=None, upm=102, nivel=0, codigo=codigo, descripcion=None, estado='ELABORADO',
                respuestas=list(zip(LV, valores)))


def I(id_informante, padre, nivel, codigo, descripcion, *respuestas):
    return dict(id=id_informante, padre=padre, upm=102, nivel=nivel, codigo=codigo, descripcion=descripcion,
                estado='CONCLUIDO', respuestas=list(respuestas))


ANTERIOR = [
    V(5001, '1', '1', '020110002', '997', '1', '1', '12', '145', '997', '997', '1', '1', '1', '2245566', '71234567',
      '1', '4', '1', 'ROSA MAMANI', '2', '997', '2', '1'),
    V(5002, '2', '1', '020110002', '997', '1', '1', '14', '147', '997', '997', '2', '1', '1', '997', '76543210',
      '1', '1', '2', 'JORGE CHOQUE', '2', '997', '2', '1'),
    V(5003, '3', '2', '020110002', '997', '2', '4', '20', '20', '997', '997', '5', '3', '3', '997', '997',
      '0', '0', '0', '997', '2', 'TIENDA DE BARRIO', '2', '2'),
    I(5101, None, 1, '020110002-0011', 'FAMILIA MAMANI;;CALLE LOS PINOS 145',
      ('DV_01', '1'), ('DV_02', '1'), ('DV_03', 'LOS PINOS'), ('DV_04', 'MAMANI'), ('DV_09', '71234567')),
    I(5102, None, 1, '020110002-0021', 'FAMILIA CHOQUE;;CALLE LOS PINOS 147',
      ('DV_01', '2'), ('DV_02', '1'), ('DV_03', 'LOS PINOS'), ('DV_04', 'CHOQUE'), ('DV_09', '997')),
    I(5201, 5101, 2, '1', 'ROSA MAMANI', ('S1A_01', 'ROSA MAMANI'), ('S1A_02', '2'), ('S1A_03', '45'),
      ('S1A_04', '01', -3), ('S1A_05', '1', -3)),
    I(5202, 5101, 2, '2', 'PEDRO MAMANI', ('S1A_01', 'PEDRO MAMANI'), ('S1A_02', '1'), ('S1A_03', '47'),
      ('S1A_04', '01', -3), ('S1A_05', '2', -3)),
    I(5203, 5101, 2, '3', 'LUCIA MAMANI', ('S1A_01', 'LUCIA MAMANI'), ('S1A_02', '2'), ('S1A_03', '19'),
      ('S1A_04', '02', -3), ('S1A_05', '3', -3)),
    I(5204, 5102, 2, '1', 'JORGE CHOQUE', ('S1A_01', 'JORGE CHOQUE'), ('S1A_02', '1'), ('S1A_03', '52'),
      ('S1A_04', '01', -3), ('S1A_05', '1', -3)),
]
# First round of UPM 102 (the *_primero tables): its dwellings' answers to 15355 and 15357.
PRIMERO = [
    I(6001, None, 0, '1', 'ROSA MAMANI', ('A_18', '2'), ('A_19', '1')),
    I(6002, None, 0, '2', 'JORGE CHOQUE', ('A_18', '2'), ('A_19', '1')),
    I(6003, None, 0, '3', 'TIENDA DE BARRIO', ('A_18', '2'), ('A_19', '2')),
]
