-- The repository: its artifacts by type, name and version, and which artifacts each one uses.
-- PersistentSession creates each table that is missing when it first connects to a database.
create table CxReposArtifacts (artType varchar(80) not null, artName varchar(240) not null, artVersion varchar(40) not null);
create table CxReposUses (artType varchar(80) not null, artName varchar(240) not null, artVersion varchar(40) not null, usedType varchar(80) not null, usedName varchar(240) not null, usedVersion varchar(40) not null);
