-- Tables that the WIP SQL reads and no entity creates. PersistentSession creates each one that is
-- missing when it first connects to a database.

-- The version of each entity table (TemporaryPersistentEntity getVersion/insertVersion).
create table CxTableVersion (tableName varchar(255) not null, version varchar(32));

-- The business objects in work in progress, joined to their states by loadWithMessage.
create table CxWIPObjects (connectorName varchar(255), queueIndex int, busObjName varchar(255), busObjVerb varchar(255));
