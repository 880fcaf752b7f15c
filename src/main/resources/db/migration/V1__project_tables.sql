-- Tables of the sync-engine client itself: sync status and history (bl/SyncStatus, bl/SyncHistory),
-- the upload batches (model/BatchTable, model/BatchFactory, model/Batch, UploadUtil_V2) and the row log.

CREATE TABLE sync_status (
    id bigserial PRIMARY KEY,
    sync_key varchar(100),
    sync_at timestamp
);

CREATE TABLE sync_history (
    id bigserial PRIMARY KEY,
    sync_key varchar(100),
    sync_at timestamp,
    status text
);

CREATE TABLE batch (
    id bigserial PRIMARY KEY,
    created_at timestamp,
    sync_at timestamp,
    sync_status varchar(20),
    sid bigint
);

-- One row per transaction put in a batch: reftype SALE, POSSES, CADJ, CSTR, SO, RCV, SREQ,
-- POINCARD, CHGITEM or SADJ, refid the transaction's id.
CREATE TABLE batch_line (
    id bigserial PRIMARY KEY,
    batch_id bigint,
    reftype varchar(20),
    refid bigint
);

-- Row log written through the host's LogQuery (BatchTable.updateSyncStatus, DataUtil, UploadUtil_V2).
CREATE TABLE blogs (
    id bigserial PRIMARY KEY,
    action varchar(20),
    tablename varchar(50),
    refid bigint,
    note text,
    created_at timestamp
);
