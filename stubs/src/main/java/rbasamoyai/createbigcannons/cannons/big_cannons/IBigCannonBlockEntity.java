// Stand-in for CBC 5's rbasamoyai.createbigcannons.cannons.big_cannons.IBigCannonBlockEntity: a cannon block entity.
package rbasamoyai.createbigcannons.cannons.big_cannons;

public interface IBigCannonBlockEntity {
    BigCannonBehavior cannonBehavior();
}
