-- Core tables of the quality data (columns from the parsers and SQL of the code).

CREATE TABLE IF NOT EXISTS qualitometres (
    codequalitometre double precision PRIMARY KEY,
    code text NOT NULL DEFAULT '',
    codebss text,
    nom text,
    designation text,
    typestation text,
    datecreation timestamp,
    datefermeture timestamp,
    x double precision,
    y double precision,
    projection double precision,
    altitude double precision,
    codecommune text,
    codebassinversant double precision,
    codecontact integer,
    commentaire text,
    loginmaj text,
    datemaj timestamp
);

CREATE TABLE IF NOT EXISTS qualitometres_points_operations (
    codequalitometre double precision NOT NULL,
    codeoperation double precision NOT NULL,
    datedebut timestamp,
    heuredebut timestamp,
    datefin timestamp,
    heurefin timestamp,
    longeur double precision,
    largeurmoyenne double precision,
    interpretation text,
    qualification double precision,
    statut double precision,
    commentaires text,
    modeconservationprincipal double precision,
    modeconservationsecondaire double precision,
    superficiemouillee double precision,
    situationparticuliere double precision,
    codepoint double precision,
    codedeterminateur double precision,
    codeproducteur double precision,
    codepreleveur double precision,
    supportbiologique double precision,
    protocolebiologique double precision,
    vitesse text,
    ombrag double precision,
    continu text,
    commentaireresultat text,
    microprelevement text,
    saisonnalite double precision,
    localisation text,
    contactproducteur double precision,
    contactpreleveur double precision,
    contactdeterminateur double precision,
    methodeanalyse integer,
    accreditation text,
    bancarisationautorise text,
    codecampagne double precision,
    jobexecutionid bigint,
    datemaj timestamp,
    loginmaj text,
    PRIMARY KEY (codequalitometre, codeoperation)
);

CREATE TABLE IF NOT EXISTS prelevements (
    codequalitometre double precision NOT NULL,
    numprelevement double precision NOT NULL,
    codeoperation double precision NOT NULL,
    datedebut timestamp NOT NULL,
    heuredebut timestamp,
    commentaire text,
    codeproducteurprincipal integer,
    referenceproducteurprincipal text,
    codesupportprincipal text,
    niveaupiezoavantprelevement text,
    representativite integer,
    operateur text,
    profdebut double precision,
    proffin double precision,
    numlaboprincipal text,
    codelaboprincipal double precision,
    referencelaboprincipal text,
    codefractionprincipal text,
    PRIMARY KEY (codequalitometre, numprelevement)
);

CREATE TABLE IF NOT EXISTS chroniques_analyses (
    codequalitometre double precision NOT NULL,
    numanalyse bigint NOT NULL,
    numprelevement double precision NOT NULL,
    codeoperation double precision NOT NULL,
    dateanalyse timestamp,
    resultat double precision,
    codeparametre text,
    codeunite text,
    coderemarque text,
    codelieu text,
    codequalification text,
    statutmesure text,
    codemethode text,
    codefraction text,
    codesupport double precision,
    limitequantification double precision,
    limitedetection double precision,
    seuilsaturation double precision,
    incertitude double precision,
    accreditation text,
    codelabo double precision,
    numechantillonnage integer,
    jobexecutionid bigint,
    dateimport timestamp,
    datemaj timestamp,
    loginmaj text,
    PRIMARY KEY (codequalitometre, numanalyse)
);

CREATE TABLE IF NOT EXISTS analyses_parametres (
    code text PRIMARY KEY,
    nom text,
    libellecourt text,
    nature text,
    type text
);

-- Executions of the jobs (read by JobDao and by the integration overview; jobexecutionid columns point here).
CREATE TABLE IF NOT EXISTS jobs_execution (
    id bigserial PRIMARY KEY,
    job_id bigint NOT NULL,
    execution_timestamp timestamp NOT NULL DEFAULT now()
);

-- Thresholds: the parameter thresholds of each threshold (typeseuil), and the threshold used for each station type and parameter
CREATE TABLE IF NOT EXISTS analyses_seuils (
    typeseuil integer NOT NULL,
    codeparametre text,
    codeunite text,
    seuil1 double precision,
    seuil2 double precision,
    seuil3 double precision,
    seuil4 double precision,
    typeliste text,
    typestation text,
    typefr double precision,
    codeelement text,
    saisonnalite double precision,
    codepoisson integer,
    classecalcium integer,
    ph double precision,
    codestation double precision,
    codefraction text,
    numanalyse text,
    resultat double precision
);

CREATE TABLE IF NOT EXISTS analyses_seuils_stations (
    typestation text NOT NULL,
    codeparametre text NOT NULL,
    typeseuil integer NOT NULL,
    typeliste text,
    PRIMARY KEY (typestation, codeparametre)
);

-- Tables of the project's own DAOs (campaigns, selections, superpositions, controls, events...).

CREATE TABLE IF NOT EXISTS campagnes (
    codecampagne real PRIMARY KEY,
    typedemande text,
    contextecodification text,
    libelle text,
    datedebutapplication text,
    datefinapplication text,
    referencemarche text,
    commentaire text,
    codeintervenant text,
    nomcontact text,
    codeprestataire text,
    codepayeur text,
    codesupport text,
    codelisteparametres text,
    typecampagne integer,
    bancarisationautorise text,
    codecontact integer,
    loginmaj text,
    datemaj timestamp
);

CREATE TABLE IF NOT EXISTS selections (
    code text PRIMARY KEY,
    nom text NOT NULL,
    typeliste double precision NOT NULL,
    codeparent text,
    defaut text
);

CREATE TABLE IF NOT EXISTS selections_parametres (
    code text NOT NULL,
    num integer NOT NULL,
    codeparametre text,
    codeunite text,
    typeliste double precision,
    PRIMARY KEY (code, num)
);

-- A selection with no user listed is seen by everybody.
CREATE TABLE IF NOT EXISTS selections_utilisateurs (
    code text NOT NULL,
    login text NOT NULL,
    PRIMARY KEY (code, login)
);

CREATE TABLE IF NOT EXISTS selections_administrateurs (
    code text NOT NULL,
    administrateur integer NOT NULL,
    PRIMARY KEY (code, administrateur)
);

-- datedebut and datefin are dd/MM/YYYY texts.
CREATE TABLE IF NOT EXISTS superpositions (
    codeliste double precision PRIMARY KEY,
    typeliste double precision,
    titre text,
    datedebut text,
    datefin text,
    horizon double precision,
    regroupement double precision,
    parametre double precision,
    unite double precision,
    typeseuil double precision,
    typeaffichage double precision,
    categorieliste double precision,
    typedonnees double precision,
    seuil double precision,
    selection text,
    donneesupseuil text,
    statut double precision,
    qualification double precision,
    support double precision,
    phase double precision,
    protocole double precision,
    producteur double precision,
    loginmaj text,
    datemaj timestamp,
    codefiltre text,
    codelabo double precision,
    codequalitometre integer,
    typestation integer,
    codereseau integer
);

-- Error codes of the analysis controls (reference rows at the end of this file).
CREATE TABLE IF NOT EXISTS analyses_controles (
    code text PRIMARY KEY,
    libelle text
);

CREATE TABLE IF NOT EXISTS prelevements_finalites (
    codequalitometre double precision NOT NULL,
    numprelevement double precision NOT NULL,
    finalite text NOT NULL,
    PRIMARY KEY (codequalitometre, numprelevement, finalite)
);

CREATE TABLE IF NOT EXISTS echantillons (
    codequalitometre double precision NOT NULL,
    numprelevement double precision NOT NULL,
    numechantillon double precision NOT NULL,
    reference text,
    commentaire text,
    PRIMARY KEY (codequalitometre, numprelevement, numechantillon)
);

-- Events of a station; the post-control job writes technical ones (type 'T').
CREATE TABLE IF NOT EXISTS qualitometres_evenements (
    numevenement serial PRIMARY KEY,
    codequalitometre double precision NOT NULL,
    typeevenement text,
    dateevenement timestamp,
    commentaire text,
    jobexecutionid bigint,
    loginmaj text,
    datemaj timestamp
);

CREATE TABLE IF NOT EXISTS qualitometres_operations_reseaux (
    codequalitometre double precision NOT NULL,
    codeoperation double precision NOT NULL,
    codereseau text NOT NULL,
    PRIMARY KEY (codequalitometre, codeoperation, codereseau)
);

CREATE TABLE IF NOT EXISTS qualitometres_points (
    codequalitometre double precision NOT NULL,
    codepoint double precision NOT NULL,
    code text,
    nom text,
    codesupport text,
    datedebut timestamp,
    datefin timestamp,
    PRIMARY KEY (codequalitometre, codepoint)
);

CREATE TABLE IF NOT EXISTS listes_hydrobio (
    codequalitometre double precision NOT NULL,
    codeoperation double precision NOT NULL,
    numliste double precision NOT NULL,
    codetaxon text,
    denombrement double precision,
    phase text,
    stade text,
    commentaire text,
    PRIMARY KEY (codequalitometre, codeoperation, numliste)
);

CREATE TABLE IF NOT EXISTS stations_reseaux (
    typestation bigint NOT NULL,
    idstation double precision NOT NULL,
    codereseau text NOT NULL,
    datedebut timestamp,
    datefin timestamp,
    PRIMARY KEY (typestation, idstation, codereseau)
);

-- Contents stored by the CMS service stand-in (CmsDao).
CREATE TABLE IF NOT EXISTS cms (
    id bigserial PRIMARY KEY,
    titre text NOT NULL,
    soustitre text,
    idcategorie integer NOT NULL,
    commentaire text,
    auteur text,
    datedebut timestamp,
    datefin timestamp,
    lien text,
    niveau integer,
    statut integer,
    datemaj timestamp,
    x double precision,
    y double precision,
    datecms timestamp,
    lieu text,
    loginmaj text,
    ordre integer,
    projection integer,
    affichercarte boolean,
    datevalidation timestamp,
    login text,
    envoimail boolean,
    emails text
);

-- A calculated parameter is the sum of its component parameters.
CREATE TABLE IF NOT EXISTS parametres_calcules (
    codeparametrecalcule text NOT NULL,
    codeparametre text NOT NULL,
    PRIMARY KEY (codeparametrecalcule, codeparametre)
);

-- Error codes emitted by the IA stand-in (stubs/fr/aquasys/daeau/iaeau/IAEauCallUtil.scala), labels shown in the reports.
INSERT INTO analyses_controles (code, libelle) VALUES
    ('ERR.PARAMETER', 'Paramètre absent'),
    ('ERR.UNIT', 'Unité absente'),
    ('ERR.RESULT', 'Résultat absent alors que l''analyse a été faite'),
    ('ERR.REMARK', 'Code remarque absent'),
    ('ERR.SAMPLE_DATE', 'Date de prélèvement absente'),
    ('ERR.ANALYSIS_DATE', 'Date d''analyse antérieure à la date de prélèvement'),
    ('ERR.LD_LQ', 'Limite de détection supérieure à la limite de quantification'),
    ('ERR.REMARK_LQ', 'Code remarque incohérent avec le résultat et la limite de quantification'),
    ('ERR.DBO5_DCO', 'DBO5 supérieure à la DCO dans le même prélèvement'),
    ('ERR.DISSOLVED_TOTAL', 'Fraction dissoute supérieure à l''eau brute dans le même prélèvement'),
    ('ERR.OUTLIER_HIGH', 'Résultat au-dessus de la moyenne + 3 écarts-types de l''historique du paramètre'),
    ('ERR.IMPROBABILITY', 'Résultat au-delà du seuil d''improbabilité'),
    ('ERR.IMPOSSIBILITY', 'Résultat au-delà du seuil d''impossibilité'),
    ('ERR.OUTLIER_LOW', 'Résultat au-dessous de la moyenne - 3 écarts-types de l''historique du paramètre')
ON CONFLICT DO NOTHING;
