-- Carries a changed member, salesman or address id to the rows that point at it. The upload re-keys
-- a row sent to the cloud to the server's id (UploadUtil_V2, UploadBpJob); a download moves a local
-- row off an id the server uses (updateIDStatusNotUpload). Both write only the row itself.
-- No foreign keys: a downloaded row may point at a member or salesman that is not local.
-- Nothing in the schema holds a bpaccount id (accar, acc_ar... hold acc ids), so bpaccount needs none.
-- branch.custdeft_id, promo.vendor_id and bp.collector_id only ever get ids from the server; they stay.

CREATE FUNCTION carry_bp_id() RETURNS trigger LANGUAGE plpgsql AS $$
BEGIN
    UPDATE bpaddr SET bp_id = NEW.id WHERE bp_id = OLD.id;
    UPDATE bpaccount SET bp_id = NEW.id WHERE bp_id = OLD.id;
    UPDATE bpbptype SET bp_id = NEW.id WHERE bp_id = OLD.id;
    UPDATE bpcont SET bp_id = NEW.id WHERE bp_id = OLD.id;
    UPDATE sale SET bp_id = NEW.id WHERE bp_id = OLD.id;
    UPDATE so SET bp_id = NEW.id WHERE bp_id = OLD.id;
    UPDATE rcv SET bp_id = NEW.id WHERE bp_id = OLD.id;
    UPDATE pointcard SET bp_id = NEW.id WHERE bp_id = OLD.id;
    UPDATE pointstockin SET bp_id = NEW.id WHERE bp_id = OLD.id;
    UPDATE pointstockout SET bp_id = NEW.id WHERE bp_id = OLD.id;
    UPDATE cadj SET bp_id = NEW.id WHERE bp_id = OLD.id;
    UPDATE sadj SET bp_id = NEW.id WHERE bp_id = OLD.id;
    UPDATE chgitem SET bp_id = NEW.id WHERE bp_id = OLD.id;
    RETURN NULL;
END
$$;

CREATE TRIGGER bp_carry_id AFTER UPDATE OF id ON bp
    FOR EACH ROW WHEN (OLD.id IS DISTINCT FROM NEW.id) EXECUTE FUNCTION carry_bp_id();

CREATE FUNCTION carry_srep_id() RETURNS trigger LANGUAGE plpgsql AS $$
BEGIN
    UPDATE bp SET srep_id = NEW.id WHERE srep_id = OLD.id;
    UPDATE sale SET srep_id = NEW.id WHERE srep_id = OLD.id;
    UPDATE so SET srep_id = NEW.id WHERE srep_id = OLD.id;
    UPDATE chgitem SET srep_id = NEW.id WHERE srep_id = OLD.id;
    RETURN NULL;
END
$$;

CREATE TRIGGER srep_carry_id AFTER UPDATE OF id ON srep
    FOR EACH ROW WHEN (OLD.id IS DISTINCT FROM NEW.id) EXECUTE FUNCTION carry_srep_id();

-- An address's e-mails: emailmeta rows of reftype BP hold the address id in refid.
CREATE FUNCTION carry_bpaddr_id() RETURNS trigger LANGUAGE plpgsql AS $$
BEGIN
    UPDATE emailmeta SET refid = NEW.id WHERE refid = OLD.id AND upper(reftype) = 'BP';
    RETURN NULL;
END
$$;

CREATE TRIGGER bpaddr_carry_id AFTER UPDATE OF id ON bpaddr
    FOR EACH ROW WHEN (OLD.id IS DISTINCT FROM NEW.id) EXECUTE FUNCTION carry_bpaddr_id();
