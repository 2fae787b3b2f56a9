CREATE TABLE art_chapitre (id_chapitre INTEGER PRIMARY KEY, nom_chapitre TEXT, parent_chapitre INTEGER, ordre_chapitre INTEGER);
CREATE TABLE art_article (id_article INTEGER PRIMARY KEY, id_chapitre INTEGER, titre_article TEXT, titrebrut_article TEXT, brut_article TEXT, texte_article TEXT, hashkey_article TEXT);
CREATE TABLE idx_mot (id_mot INTEGER PRIMARY KEY, mot_mot TEXT);
CREATE TABLE idx_med (id_med INTEGER PRIMARY KEY, dci_med TEXT);
CREATE TABLE idx_medcom (id_medcom INTEGER PRIMARY KEY, id_med INTEGER, nom_medcom TEXT, labo_medcom TEXT, forme_medcom TEXT);
CREATE TABLE idx_articlemot (id_article INTEGER, id_mot INTEGER, precision_mot TEXT);
CREATE TABLE idx_articlemed (id_article INTEGER, id_med INTEGER, precision_med TEXT);
CREATE TABLE antiinfectieux (id_af INTEGER PRIMARY KEY, id_medcom INTEGER, adulte_af TEXT, enfant_af TEXT, ir_30_15_af TEXT, ir_inf15_hd_af TEXT, ir_cvvhd_af TEXT, renvois_af TEXT);
INSERT INTO art_chapitre VALUES (7, 'Anesthésie', 0, 2), (25, 'Réanimation - urgences', 0, 1), (36, 'Pédiatrie', 0, 3),
 (101, 'Intubation difficile', 7, 1), (102, 'Terrain fragile', 7, 2), (103, 'Arrêt cardiaque', 25, 1), (104, 'Choc septique', 25, 2), (105, 'Fièvre du nourrisson', 36, 1);
INSERT INTO art_article VALUES
 (1, 101, 'Algorithme d''intubation', 'algorithme d intubation', 'videolaryngoscope mandrin oxygenation', '<p>Oxygéner, puis vidéolaryngoscope et mandrin.</p>', 'aintub01'),
 (2, 101, 'Matériel', 'materiel', 'chariot d intubation difficile', '<p>Vérifier le chariot chaque jour.</p>', 'mater002'),
 (3, 103, 'Réanimation cardio-pulmonaire', 'reanimation cardio pulmonaire', 'massage cardiaque adrenaline', '<p>Massage cardiaque, adrénaline 1 mg.</p>', 'rcp00003'),
 (4, 104, 'Antibiothérapie', 'antibiotherapie', 'amoxicilline et ceftriaxone dans l heure', '<p>Amoxicilline ou ceftriaxone dans l’heure.</p>', 'atb00004'),
 (5, 104, 'Remplissage vasculaire', 'remplissage vasculaire', 'cristalloides 30 ml par kg', '<p>Cristalloïdes 30 ml/kg.</p>', 'rempl005'),
 (6, 105, 'Fièvre chez l''enfant', 'fievre chez l enfant', 'paracetamol puis amoxicilline si otite', '<p>Paracétamol 15 mg/kg.</p>', 'fievr006'),
 (7, 102, 'Insuffisance rénale', 'insuffisance renale', 'rein et anesthesie', '<p>Adapter les doses au rein.</p>', 'renal007');
INSERT INTO idx_mot VALUES (1, 'Intubation'), (2, 'choc'), (3, 'Arrêt cardiaque');
INSERT INTO idx_med VALUES (1, 'amoxicilline'), (2, 'paracétamol');
INSERT INTO idx_medcom VALUES (1, 1, 'Augmentin', 'Labo A', 'comprimé'), (2, 1, 'Clamoxyl', 'Labo B', 'injectable'), (3, 2, 'Doliprane', 'Labo C', 'sirop');
INSERT INTO antiinfectieux VALUES (1, 1, '1 g x 3/j', '80 mg/kg/j', '1 g x 2/j', '1 g/j après dialyse', '1 g x 2/j', 'Voir choc septique');
INSERT INTO idx_articlemot VALUES (1, 1, NULL), (2, 1, NULL), (4, 2, 'Antibiotiques'), (5, 2, NULL), (3, 3, 'Adrénaline');
INSERT INTO idx_articlemed VALUES (4, 1, NULL), (6, 1, 'Otite'), (6, 2, NULL);
