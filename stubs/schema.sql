-- Tables of the stand-in for the outside library fr.aquasys.rabbitmq.util (JobLogUtil, StatUtil).
CREATE TABLE IF NOT EXISTS jobs_logs (
  id serial PRIMARY KEY,
  jobexecutionid bigint,
  state text,
  message text,
  stationcode text,
  logdate timestamp
);

CREATE TABLE IF NOT EXISTS statistiques (
  id serial PRIMARY KEY,
  login text,
  typeevenement text,
  module text,
  plateforme text,
  valeur text,
  datestat timestamp
);

-- Stand-in tables of the outside library fr.aquasys.daeau.quality: rights, user lists, sampling points, samplings, indices, hydrobiology lists.

-- Rights: an admin sees every station, another user the stations listed for him by station type.
CREATE TABLE IF NOT EXISTS utilisateurs (
    login text PRIMARY KEY,
    admin boolean NOT NULL DEFAULT false
);

CREATE TABLE IF NOT EXISTS utilisateurs_stations (
    login text NOT NULL,
    typestation text NOT NULL,
    codestation integer NOT NULL,
    PRIMARY KEY (login, typestation, codestation)
);

-- User lists of station codes
CREATE TABLE IF NOT EXISTS listes_stations (
    codeliste text NOT NULL,
    codestation text NOT NULL,
    PRIMARY KEY (codeliste, codestation)
);

CREATE TABLE IF NOT EXISTS prelevements_echantillonnages (
    codequalitometre double precision NOT NULL,
    numprelevement double precision NOT NULL,
    numechantillonnage integer NOT NULL,
    dateechantillonnage timestamp,
    profondeur double precision,
    commentaire text,
    PRIMARY KEY (codequalitometre, numprelevement, numechantillonnage)
);

CREATE TABLE IF NOT EXISTS qualitometres_indices (
    codequalitometre double precision NOT NULL,
    codeoperation double precision NOT NULL,
    codeparametre text NOT NULL,
    resultat double precision,
    coderemarque text,
    loginmaj text,
    datemaj timestamp,
    PRIMARY KEY (codequalitometre, codeoperation, codeparametre)
);

-- Tables of the stand-ins of the outside library fr.aquasys.daeau (job, cms, administration, referentials, station).

-- Jobs; previous_job_id is the job before this one in its chain (JobDao.getPreviousJobExecutionId).
CREATE TABLE IF NOT EXISTS jobs (
    id bigserial PRIMARY KEY,
    name text,
    previous_job_id bigint
);

CREATE TABLE IF NOT EXISTS cms_documents (
    idcms bigint NOT NULL,
    nom text NOT NULL,
    PRIMARY KEY (idcms, nom)
);

-- Settings of the application by module (SieauParametersDao).
CREATE TABLE IF NOT EXISTS parametres_sieau (
    parametre text NOT NULL,
    module text NOT NULL DEFAULT '',
    valeur text,
    PRIMARY KEY (parametre, module)
);

-- Referentials: water masses and measurement units.
CREATE TABLE IF NOT EXISTS massesdeau (
    code text PRIMARY KEY,
    nom text
);

CREATE TABLE IF NOT EXISTS unites (
    code text PRIMARY KEY,
    nom text,
    symbole text
);

-- Links of the stations (typestation: 3 quality, 4 installation...).
CREATE TABLE IF NOT EXISTS stations_localisations (
    typestation bigint NOT NULL,
    idstation double precision NOT NULL,
    x double precision,
    y double precision,
    projection integer,
    datedebut timestamp,
    datefin timestamp
);

-- typecontribution: PRODUCTEUR, ...
CREATE TABLE IF NOT EXISTS stations_contributeurs (
    typestation bigint NOT NULL,
    idstation double precision NOT NULL,
    codecontributeur bigint NOT NULL,
    typecontribution text NOT NULL,
    datedebut timestamp,
    datefin timestamp
);

CREATE TABLE IF NOT EXISTS stations_massesdeau (
    typestation bigint NOT NULL,
    idstation double precision NOT NULL,
    codemassedeau text NOT NULL,
    PRIMARY KEY (typestation, idstation, codemassedeau)
);

-- A link from a station to another (both described, as the outside station referential gives them).
CREATE TABLE IF NOT EXISTS stations_liens (
    typestation bigint NOT NULL,
    codestation text NOT NULL,
    idstation integer NOT NULL,
    nomstation text,
    typestationliee bigint NOT NULL,
    codestationliee text NOT NULL,
    idstationliee integer NOT NULL,
    nomstationliee text,
    typelien text NOT NULL DEFAULT '',
    commentaire text,
    ordre integer NOT NULL DEFAULT 0,
    datedebut timestamp,
    datefin timestamp,
    datemaj timestamp,
    loginmaj text,
    PRIMARY KEY (typestation, codestation, typestationliee, codestationliee)
);

-- Thresholds (stand-in of the outside threshold library): login null = seen by every user
CREATE TABLE IF NOT EXISTS seuils (
    code integer PRIMARY KEY,
    nom text,
    login text
);

-- Stand-in tables of the outside library fr.aquasys.daeau.quality: qualitometer states, environmental conditions, calculated parameters.

CREATE TABLE IF NOT EXISTS etats (
    code double precision PRIMARY KEY,
    libelle text
);

CREATE TABLE IF NOT EXISTS qualitometres_etats (
    id bigserial PRIMARY KEY,
    codequalitometre double precision NOT NULL,
    codeetat double precision NOT NULL,
    datedebut timestamp,
    datefin timestamp,
    commentaire text
);

CREATE TABLE IF NOT EXISTS conditions_environnementales (
    codequalitometre double precision NOT NULL,
    codeoperation double precision NOT NULL,
    codeparametre text NOT NULL,
    datemesure timestamp,
    resultat double precision,
    coderemarque text,
    commentaire text,
    PRIMARY KEY (codequalitometre, codeoperation, codeparametre)
);

