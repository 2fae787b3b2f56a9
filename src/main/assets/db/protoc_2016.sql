CREATE TABLE art_chapitre (id_chapitre INTEGER PRIMARY KEY, nom_chapitre TEXT, parent_chapitre INTEGER, ordre_chapitre INTEGER);
CREATE TABLE art_article (id_article INTEGER PRIMARY KEY, id_chapitre INTEGER, titre_article TEXT, titrebrut_article TEXT, brut_article TEXT, texte_article TEXT);
CREATE TABLE idx_mot (id_mot INTEGER PRIMARY KEY, mot_mot TEXT);
CREATE TABLE idx_med (id_med INTEGER PRIMARY KEY, dci_med TEXT);
CREATE TABLE idx_medcom (id_medcom INTEGER PRIMARY KEY, id_med INTEGER, nom_medcom TEXT, labo_medcom TEXT, forme_medcom TEXT);
CREATE TABLE idx_articlemot (id_article INTEGER, id_mot INTEGER, precision_mot TEXT);
CREATE TABLE idx_articlemed (id_article INTEGER, id_med INTEGER, precision_med TEXT);
CREATE TABLE antiinfectieux (id_af INTEGER PRIMARY KEY, id_medcom INTEGER, adulte_af TEXT, enfant_af TEXT, prise_af TEXT, insurenal_af TEXT, dialysable_af TEXT, hemodiafiltration_af TEXT);
INSERT INTO art_chapitre VALUES (6, 'Anesthésie', 0, 2), (25, 'Réanimation - urgences', 0, 1), (38, 'Pédiatrie', 0, 3),
 (101, 'Intubation difficile', 6, 1), (102, 'Terrain fragile', 6, 2), (103, 'Arrêt cardiaque', 25, 1), (104, 'Choc septique', 25, 2), (105, 'Fièvre du nourrisson', 38, 1);
INSERT INTO art_article VALUES
 (1, 101, 'Algorithme d''intubation', 'algorithme d intubation', 'videolaryngoscope mandrin oxygenation', '<p>Oxygéner, puis vidéolaryngoscope et mandrin.</p>'),
 (2, 101, 'Matériel', 'materiel', 'chariot d intubation difficile', '<p>Vérifier le chariot chaque jour.</p>'),
 (3, 103, 'Réanimation cardio-pulmonaire', 'reanimation cardio pulmonaire', 'massage cardiaque adrenaline', '<p>Massage cardiaque, adrénaline 1 mg.</p>'),
 (4, 104, 'Antibiothérapie', 'antibiotherapie', 'amoxicilline et ceftriaxone dans l heure', '<p>Amoxicilline ou ceftriaxone dans l’heure.</p>'),
 (5, 104, 'Remplissage vasculaire', 'remplissage vasculaire', 'cristalloides 30 ml par kg', '<p>Cristalloïdes 30 ml/kg.</p>'),
 (6, 105, 'Fièvre chez l''enfant', 'fievre chez l enfant', 'paracetamol puis amoxicilline si otite', '<p>Paracétamol 15 mg/kg.</p>'),
 (7, 102, 'Insuffisance rénale', 'insuffisance renale', 'rein et anesthesie', '<p>Adapter les doses au rein.</p>');
INSERT INTO idx_mot VALUES (1, 'Intubation'), (2, 'choc'), (3, 'Arrêt cardiaque');
INSERT INTO idx_med VALUES (1, 'amoxicilline'), (2, 'paracétamol');
INSERT INTO idx_medcom VALUES (1, 1, 'Augmentin', 'Labo A', 'comprimé'), (2, 1, 'Clamoxyl', 'Labo B', 'injectable'), (3, 2, 'Doliprane', 'Labo C', 'sirop');
INSERT INTO antiinfectieux VALUES (1, 1, '1 g x 3/j', '80 mg/kg/j', '', 'Espacer les prises', '-', 'Non'), (2, 2, '2 g x 3/j', '100 mg/kg/j', 'IV lente', 'Réduire la dose', '+', 'Oui');
INSERT INTO idx_articlemot VALUES (1, 1, NULL), (2, 1, NULL), (4, 2, 'Antibiotiques'), (5, 2, NULL), (3, 3, 'Adrénaline');
INSERT INTO idx_articlemed VALUES (4, 1, NULL), (6, 1, 'Otite'), (6, 2, NULL);
